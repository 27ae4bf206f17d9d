package api

/**
 * The client-state endpoints (ClientStateRequestDTO, ClientStateResponseDTO, TimestampResponseDTO),
 * for the client-state repository (ItemFetcher). Nothing in the tree calls one yet, so it declares
 * none; they are added with their first caller.
 */
interface ItemApi
