/*
 * Supplies fixed placeholder results where network calls would be, shaped as the same wrapper
 * types real responses use. No method reads input or keeps state, so each call returns an equal
 * empty or OK value whatever the order.
 */
package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.DemandDto
import app.quabeza.sdk.internal.data.network.model.PageInfoDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import app.quabeza.sdk.internal.data.network.model.ProductMetaDto
import app.quabeza.sdk.internal.data.network.model.ProductSearchResponseDto
import io.ktor.http.HttpStatusCode
import app.quabeza.sdk.internal.data.network.model.DomainDataDto

/**
 * Stub API that answers with empty responses and OK statuses.
 */
internal class NoOpCsdkApi {
    fun pingStatus(): HttpStatusCode = HttpStatusCode.OK

    /**
     * Meta is typed Unit but left null, and data is empty.
     */
    fun emptyListResponse(): MultiDataResponse<DomainDataDto, Unit> =
        MultiDataResponse(data = emptyList(), meta = null)

    /**
     * Meta stays null despite the PageInfoDto type, so callers must not assume batch or paging
     * info exists.
     */
    fun emptyBatchResponse(): MultiDataResponse<DemandDto, PageInfoDto> =
        MultiDataResponse(data = emptyList(), meta = null)

    /**
     * Meta is null here too, so product meta cannot be read from this result.
     */
    fun emptyPageResponse(): MultiDataResponse<ProductSearchResponseDto, ProductMetaDto> =
        MultiDataResponse(data = emptyList(), meta = null)

    /**
     * SingleDataResponse requires data, so this returns a compare result whose offers list is
     * empty rather than null.
     */
    fun emptyProductCompareResponse(): SingleDataResponse<ProductCompareResponseDto, ProductCompareMetaDto> =
        SingleDataResponse(
            data = ProductCompareResponseDto(offers = emptyList()),
            meta = null,
        )

    fun unknownDomainData(): DomainDataDto = DomainDataDto.Unknown

    fun syncStatus(): HttpStatusCode = HttpStatusCode.OK
}
