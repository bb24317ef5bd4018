/*
 * Holds product details decoded with kotlinx.serialization; every field is an optional string that
 * defaults to null, so missing keys decode without error.
 */
package app.quabeza.sdk.internal.ui

import kotlinx.serialization.Serializable

/**
 * Category and brand go through CategorySerializer and BrandSerializer instead of the built-in
 * String serializer.
 */
@Serializable
internal data class ProductInfo(val name: String? = null,
                                val price: String? = null,
                                val currency: String? = null,
                                val barcode: String? = null,
                                @Serializable(with = CategorySerializer::class)
                                val category: String? = null,
                                val description: String? = null,
                                @Serializable(with = BrandSerializer::class)
                                val brand: String? = null)
