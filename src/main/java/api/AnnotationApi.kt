package api

/**
 * The annotation endpoints, for the annotations repository (ItemRepository). Nothing in the tree
 * calls one yet, so it declares none; they are added with their first caller.
 */
interface AnnotationApi
