/*
 * Two-valued tag stored in Catalog.source and compared there by identity.
 */
package app.dump;

public enum CatalogSource {
    SUMMARY,

    FULL
}
