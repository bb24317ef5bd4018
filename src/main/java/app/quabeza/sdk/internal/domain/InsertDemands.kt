/*
 * Forwards the whole demand list to the demand DAO in one call.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.data.local.model.DemandEntity

internal suspend fun insertDemands(
    repo: QuabezaRepo,
    demands: List<DemandEntity>
) {
    repo.demandDao.insertDemands(demands)
}
