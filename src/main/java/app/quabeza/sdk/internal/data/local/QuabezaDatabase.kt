/*
 * Declares the Room database over eight entity tables and exposes six DAOs as abstract properties
 * that Room implements. The create function builds an instance in a database file named quabeza.
 * If the stored schema version differs from 5 and no migration is supplied, Room drops and
 * recreates every table. The registered callback then notifies the caller's listener.
 */
package app.quabeza.sdk.internal.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.quabeza.sdk.internal.data.local.dao.AnalyticsDao
import app.quabeza.sdk.internal.data.local.dao.ConfigDao
import app.quabeza.sdk.internal.data.local.dao.CouponDao
import app.quabeza.sdk.internal.data.local.dao.DemandDao
import app.quabeza.sdk.internal.data.local.dao.ErrorEventDao
import app.quabeza.sdk.internal.data.local.dao.ProductInfoDao
import app.quabeza.sdk.internal.analytics.AnalyticsEntity
import app.quabeza.sdk.internal.crashreporter.ErrorEventEntity
import app.quabeza.sdk.internal.data.local.model.ConfigEntity
import app.quabeza.sdk.internal.data.local.model.CouponEntity
import app.quabeza.sdk.internal.data.local.model.CouponInteractionEntity
import app.quabeza.sdk.internal.data.local.model.DemandEntity
import app.quabeza.sdk.internal.data.local.model.DemandInteractionEntity
import app.quabeza.sdk.internal.data.local.model.ProductInfoEntity

/**
 * Raising this version without adding migrations sends existing installs down the destructive
 * path, which wipes all stored rows.
 */
@Database(
    entities = [
        DemandEntity::class,
        DemandInteractionEntity::class,
        AnalyticsEntity::class,
        CouponInteractionEntity::class,
        ErrorEventEntity::class,
        CouponEntity::class,
        ProductInfoEntity::class,
        ConfigEntity::class,
    ],
    version = 5,
)
internal abstract class QuabezaDatabase : RoomDatabase() {

    abstract val demandDao: DemandDao

    abstract val analyticsDao: AnalyticsDao

    abstract val errorEventDao: ErrorEventDao

    abstract val couponDao: CouponDao

    abstract val productInfoDao: ProductInfoDao

    abstract val configDao: ConfigDao

    companion object {
        /**
         * Each call builds a new instance with no caching, so repeated calls open separate
         * instances over the same file.
         */
        fun create(
            context: Context,
            listener: DatabaseDestructiveMigrationListener,
        ): QuabezaDatabase {
            // Passing applicationContext means the database never keeps a reference to a
            // shorter-lived context such as an Activity.
            return Room.databaseBuilder(
                context = context.applicationContext,
                klass = QuabezaDatabase::class.java,
                name = "quabeza",
            )
                .addCallback(
                    object : Callback() {
                        // Room calls this after the tables have been dropped and recreated. The
                        // base implementation runs first, and the listener is told afterwards.
                        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
                            super.onDestructiveMigration(db)
                            listener.onDestructiveMigration()
                        }
                    },
                )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
