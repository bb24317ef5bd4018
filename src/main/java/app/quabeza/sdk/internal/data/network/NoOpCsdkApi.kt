package app.quabeza.sdk.internal.data.network

import app.quabeza.sdk.internal.data.network.model.ProductCompareResponseDto
import io.ktor.http.HttpStatusCode
import unnamed.DomainDataDto

/**
 * Stub API that answers with empty responses and OK statuses.
 */
internal class NoOpCsdkApi {
    fun pingStatus(): HttpStatusCode = HttpStatusCode.OK

    fun emptyListResponse(): MultiDataResponse<DomainDataDto, Unit> =
        MultiDataResponse(data = emptyList(), meta = null)

    /**
     * Meta stays null despite the BatchMemberMeta type, so callers must not assume batch or paging
     * info exists.
     */
    fun emptyBatchResponse(): MultiDataResponse<DomainDataDto, BatchMemberMeta> =
        MultiDataResponse(data = emptyList(), meta = null)

    fun emptyPageResponse(): MultiDataResponse<DomainDataDto, PageMeta> =
        MultiDataResponse(data = emptyList(), meta = null)

    fun emptyProductCompareResponse(): SingleDataResponse<ProductCompareResponseDto, Unit> =
        SingleDataResponse(
            data = ProductCompareResponseDto(offers = emptyList()),
            meta = null,
        )

    /**
     * Returns Unknown instead of null, so callers always get a value.
     */
    fun unknownDomainData(): DomainDataDto = DomainDataDto.Unknown

    fun syncStatus(): HttpStatusCode = HttpStatusCode.OK
}
