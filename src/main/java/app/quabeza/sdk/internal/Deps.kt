/*
 * Acts as the SDK's service locator: initialize stores the Context, installs the crash handler,
 * and starts a background coroutine for remote feature flags and crash uploads. Every other
 * dependency is created lazily from the stored context on first access, so initialize must run
 * before any property is read, or reading context throws. The network API comes from
 * csdkApiOverride when set, otherwise from a file-cached default, and the repository and products
 * service both receive it through csdkApiOrDefault.
 */
package app.quabeza.sdk.internal

import android.content.Context
import android.content.SharedPreferences

import androidx.work.WorkManager

import app.quabeza.sdk.internal.analytics.AnalyticsStorage
import app.quabeza.sdk.internal.crashreporter.QuabezaCrashHandler
import app.quabeza.sdk.internal.crashreporter.CrashUploadWorker
import app.quabeza.sdk.internal.crashreporter.ErrorStorage
import app.quabeza.sdk.internal.data.SdkConfig
import app.quabeza.sdk.internal.data.network.CsdkApi
import app.quabeza.sdk.internal.data.network.CsdkApiImplementation
import app.quabeza.sdk.internal.data.network.FileCacheStorageProvider
import app.quabeza.sdk.internal.domain.QuabezaFeatureFlagQuery
import app.quabeza.sdk.internal.domain.QuabezaRepo
import app.quabeza.sdk.internal.domain.ProductsService
import app.quabeza.sdk.internal.domain.RemoteFeatureFlagQuery
import app.quabeza.sdk.internal.ui.onboarding.OnboardingDecorator
import app.quabeza.sdk.internal.utils.SLog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object Deps {
    lateinit var context: Context

    fun initialize(context: Context) {
        this.context = context

        // Install crash handler
        QuabezaCrashHandler.install(context)

        // Both calls run in order in one coroutine on the IO dispatcher, so feature flag
        // initialization finishes before crash upload scheduling starts.
        CoroutineScope(Dispatchers.IO + SupervisorJob())
            .launch {
                // Initialize feature flag query
                RemoteFeatureFlagQuery.initialize(context)
                // Schedule crash report upload
                CrashUploadWorker.schedule(context)
            }
    }

    /**
     * The API is read once when this is first created, so setting csdkApiOverride afterwards
     * leaves the repository's API unchanged; productsService behaves the same way.
     */
    private val quabezaRepoInstance: QuabezaRepo by lazy {
        QuabezaRepo(context, sdkConfigInstance, csdkApiOrDefault, sharedPrefsInstance)
    }

    private val sdkConfigInstance by lazy { SdkConfig(context) }
    /**
     * Null when WorkManager.getInstance throws, so workManager readers must handle null.
     */
    private val workManagerInstance: WorkManager? by lazy {
        try {
            WorkManager.getInstance(context)
        } catch (e: Exception) {
            SLog.e("WorkManager not available", e)
            null
        }
    }

    /**
     * To affect quabezaRepo or products, this must be set before either is first read, while
     * csdkApi rechecks it on every access.
     */
    var csdkApiOverride: CsdkApi? = null

    val analyticsStorage: AnalyticsStorage by lazy { AnalyticsStorage(context) }

    val csdkApi: CsdkApi
        get() = csdkApiOrDefault

    /**
     * Built on its first direct read, or on any csdkApi read while no override is set.
     */
    val defaultCsdkApi: CsdkApi by lazy { CsdkApi(CsdkApiImplementation(FileCacheStorageProvider(context))) }

    private val sharedPrefsInstance: SharedPreferences by lazy {
        context.getSharedPreferences("sl_prefs", Context.MODE_PRIVATE)
    }

    val onboarding by lazy {
        OnboardingDecorator(context)
    }

    private val errorStorageInstance by lazy {
        ErrorStorage(context)
    }

    private val productsService by lazy { ProductsService(csdkApiOrDefault) }

    private val remoteFeatureFlagQuery: QuabezaFeatureFlagQuery by lazy { RemoteFeatureFlagQuery }
    val featureFlagQuery get() = remoteFeatureFlagQuery
    val genericListener: QuabezaSdkGenericListener? = null
    private val csdkApiOrDefault get() = csdkApiOverride ?: defaultCsdkApi

    val errorStorage get() = errorStorageInstance

    val products get() = productsService

    val sharedPrefs get() = sharedPrefsInstance

    val workManager get() = workManagerInstance

    val quabezaRepo get() = quabezaRepoInstance

    val sdkConfig get() = sdkConfigInstance
}
