package app.quabeza.sdk.internal.domain

internal suspend fun insertDemands(
    repo: QuabezaRepo,
    demands: List<Demand>
) {
    // The whole list goes to the DAO in one call.
    repo.demandDao.insertDemands(demands)
}
