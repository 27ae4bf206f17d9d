package de.peltetro.lookup

import androidx.test.core.app.ApplicationProvider
import dagger.hilt.internal.GeneratedComponentManager
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import javax.inject.Provider
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * The running app's own singletons, as its Hilt component holds them: the component's provider
 * of the asked type. Lets a test do what another job's screen would (activate a code, log in).
 */
object AppGraph {

    @OptIn(ExperimentalStdlibApi::class)
    inline fun <reified T> get(): T = get(typeOf<T>().javaType) as T

    fun get(type: Type): Any {
        val app = ApplicationProvider.getApplicationContext<LookUpApplication>()
        val component = checkNotNull((app as GeneratedComponentManager<*>).generatedComponent())
        val field = component.javaClass.declaredFields.first { field ->
            val generic = field.genericType as? ParameterizedType
            Provider::class.java.isAssignableFrom(field.type) &&
                generic?.actualTypeArguments?.singleOrNull()?.typeName == type.typeName
        }
        field.isAccessible = true
        return checkNotNull((field.get(component) as Provider<*>).get())
    }
}
