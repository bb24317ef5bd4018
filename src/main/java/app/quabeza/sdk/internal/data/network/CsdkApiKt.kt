@file:JvmName("CsdkApiKt")

package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.TimestampSerializer
import java.time.LocalDateTime
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import app.quabeza.sdk.unnamed.DomainDataDto

internal val enabled: Boolean = true

internal val allowedDomains = listOf(
  "vendor.example",
  "i.cdn.example",
  "r.cdn.example",
  "cdn.example",
  "click.linksynergy.com",
  "linksynergy.com",
  "provenpixel.com",
  "shoptastic.io",
  "fatcoupon.com",
  "shoplooks.com",
  "rewardany.com",
  "bttn.io",
  "bizrate.com",
  "kelkoogroup.net",
  "pickalink.com",
  "maxrebates.com",
  "s.maxrebates.com",
  "dmakingsilverripple.com",
  "smlink.shop",
  "admin.rewardoo.com",
  "trx.dgtrk2.com",
  "uk-go.kelkoogroup.net",
)

@OptIn(ExperimentalSerializationApi::class)
internal val json = Json {
  // Unknown keys are ignored, so new server fields do not break decoding.
  ignoreUnknownKeys = true
  prettyPrint = true
  isLenient = true
  // Null properties are left out when encoding, and absent ones decode as null.
  explicitNulls = false
  // Properties still at their default values are written out anyway.
  encodeDefaults = true
  serializersModule = SerializersModule {
    // LocalDateTime fields marked @Contextual go through TimestampSerializer.
    contextual(LocalDateTime::class, TimestampSerializer())
    // Unrecognised domain data types fall back to Unknown
    polymorphic(DomainDataDto::class) {
      defaultDeserializer { DomainDataDto.Unknown.serializer() }
    }
  }
}
