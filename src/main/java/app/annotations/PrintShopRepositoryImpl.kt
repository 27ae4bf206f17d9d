/*
 * Adapts the print-shop service to ExportLinkRepository. Each call asks the service by id and maps
 * a success into the domain shape. A failure's exception is passed through unchanged.
 */
package app.annotations

import api.PrintShopService
import app.lookup.domain.ExportLinkRepository
import app.model.PrintShopPrice
import result.Result
import result.Result.Failure
import result.Result.Success

class PrintShopRepositoryImpl(
    private val printShopService: PrintShopService,
) : ExportLinkRepository {
    /**
     * Copies price, currency and taxes from the service reply into a new PrintShopPrice on every
     * call, with nothing cached.
     */
    override suspend fun loadLinkedItem(id: Long): Result<PrintShopPrice> =
        when (val result = printShopService.getPrice(id)) {
            is Success -> Success(
                PrintShopPrice(
                    price = result.value.price,
                    currency = result.value.currency,
                    taxes = result.value.taxes,
                )
            )

            is Failure -> Failure(result.exception)
        }

    /**
     * The share text is only the landing page's url, not any other text.
     */
    override suspend fun loadShareText(id: Long): Result<String> =
        when (val result = printShopService.getLandingPage(id)) {
            is Success -> Success(result.value.url)
            is Failure -> Failure(result.exception)
        }
}
