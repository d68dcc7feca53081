package com.stripe.android.stripe3ds2.init

/**
 * An interface for retrieving security warnings according to
 * [SecurityCheck] instances.
 */
internal interface SecurityChecker {

    /**
     * Produce [Warning]s according to [SecurityCheck] outputs.
     */
    val warnings: List<Warning>

    /**
     * A [SecurityChecker] implementation based on [securityChecks].
     */
    class Default(private val securityChecks: List<SecurityCheck> = DEFAULT_CHECKS) : SecurityChecker {
        // Recomputed on every read, so all checks run again. Warnings keep list order and appear
        // only for checks returning true.
        override val warnings: List<Warning>
            get() = securityChecks.filter { it.check() }.map {
                it.warning
            }

        private companion object {
            /**
             * The order here sets the order of the warnings.
             */
            val DEFAULT_CHECKS: List<SecurityCheck> = listOf(
                SecurityCheck.RootedCheck(),
                SecurityCheck.Tampered(),
                SecurityCheck.Emulator(),
                SecurityCheck.DebuggerAttached(),
                SecurityCheck.UnsupportedOS()
            )
        }
    }
}
