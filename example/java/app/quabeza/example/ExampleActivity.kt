package app.quabeza.example

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.quabeza.sdk.external.CustomLogger
import app.quabeza.sdk.external.QuabezaCSDK
import app.quabeza.sdk.external.QuabezaEvent
import app.quabeza.sdk.external.QuabezaEventListener

/**
 * A partner app's screen: it sets up the SDK with its credentials, listens to the SDK's events and
 * log lines, and offers the onboarding and the accessibility check as buttons.
 */
class ExampleActivity : Activity() {
    lateinit var onboardingButton: Button
    lateinit var accessibilityButton: Button
    lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QuabezaCSDK.addCustomLogger(object : CustomLogger {
            override fun d(message: String) = println("[sdk log D] $message")
            override fun i(message: String) = println("[sdk log I] $message")
            override fun w(message: String, throwable: Throwable?) = println("[sdk log W] $message ${throwable ?: ""}")
            override fun e(message: String, throwable: Throwable?) = println("[sdk log E] $message ${throwable ?: ""}")
        })
        QuabezaCSDK.registerEventListener(object : QuabezaEventListener {
            override fun onQuabezaEvent(event: QuabezaEvent) = println("[sdk event] $event")
        })
        QuabezaCSDK.initialize(
            intent.getStringExtra(EXTRA_CLIENT_ID) ?: "test-client",
            intent.getStringExtra(EXTRA_AUTH_TOKEN) ?: "test-token",
        )

        status = TextView(this)
        onboardingButton = Button(this).apply {
            text = "Get deals"
            setOnClickListener { QuabezaCSDK.showOnboarding(this@ExampleActivity) }
        }
        accessibilityButton = Button(this).apply {
            text = "Is the extension on?"
            setOnClickListener {
                status.text = "Accessibility service enabled: ${QuabezaCSDK.isAccessibilityServiceEnabled()}"
                println("[app] ${status.text}")
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(onboardingButton)
            addView(accessibilityButton)
            addView(status)
        })
    }

    companion object {
        const val EXTRA_CLIENT_ID = "client_id"
        const val EXTRA_AUTH_TOKEN = "auth_token"
    }
}
