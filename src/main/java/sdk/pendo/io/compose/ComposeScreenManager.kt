/*
 * Tracks screen changes in a Jetpack Compose app from two sources: the visible entries of a
 * navigation controller and the open state of drawers and bottom sheets. Drawer and sheet flags
 * are kept in volatile fields, and a change to either flag launches updateScreen on the IO
 * dispatcher. Navigation changes go into a subject that only exists after initialize has run;
 * before that, onVisibleEntriesChanged emits nothing. getScreenName builds the name from the
 * current route and both flags while a controller is alive, and otherwise uses the base
 * implementation.
 */
package sdk.pendo.io.compose

import androidx.compose.material.DrawerState
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material3.SheetState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import sdk.pendo.io.Pendo
import sdk.pendo.io.rx.ObserverHelper
import sdk.pendo.io.screens.ScreenManager
import sdk.pendo.io.utilities.ClassAvailability
import sdk.pendo.io.utilities.RxVoidEvent
import sdk.pendo.io.utilities.SessionManager
import sdk.pendo.io.logging.PendoLogger
import sdk.pendo.io.sdk.react.PlatformStateManager

class ComposeScreenManager(pendoOptions: Pendo.PendoOptions) : ScreenManager(pendoOptions) {

    /**
     * Created once in subscribeToScreenChanges and never reset, so repeated initialize calls reuse
     * it.
     */
    private var screenChangeSubject: sdk.pendo.io.w6.b<RxVoidEvent>? = null
    /**
     * Held weakly, so the manager does not keep the controller alive; once it is cleared,
     * getScreenName falls back to the base name.
     */
    private var navControllerRef: WeakReference<NavHostController>? = null
    private var navigationJob: Job? = null

    // Compose drawer state
    @Volatile private var drawerOpen: Boolean = false

    // Compose sheet visibility
    @Volatile private var sheetVisible: Boolean = false

    // Cached class availability for Compose types
    private val hasMaterialDrawerState = ClassAvailability.isClassAvailable("androidx.compose.material.DrawerState")
    /**
     * Each availability check runs once per instance, so the type checks in handleComposableState
     * are reached only for Compose classes present at runtime.
     */
    private val hasMaterial3DrawerState = ClassAvailability.isClassAvailable("androidx.compose.material3.DrawerState")
    private val hasMaterialSheetState = ClassAvailability.isClassAvailable("androidx.compose.material.ModalBottomSheetState")
    private val hasMaterial3SheetState = ClassAvailability.isClassAvailable("androidx.compose.material3.SheetState")

    /**
     * Snapshots both flags before updating one, so identical repeated states trigger no update.
     * For example, a DrawerState reporting isOpen true while drawerOpen is false flips the flag
     * and launches updateScreen. An unsupported state type is only logged.
     */
    fun handleComposableState(state: Any) {
        if (PlatformStateManager.isComposeDesignPartner()) {
            val previousSheetVisible = this.sheetVisible
            val previousDrawerOpen = this.drawerOpen

            when {
                hasMaterialDrawerState!! && state is DrawerState -> drawerOpen = state.isOpen
                hasMaterial3DrawerState!! && state is androidx.compose.material3.DrawerState -> drawerOpen = state.isOpen
                hasMaterialSheetState!! && state is ModalBottomSheetState -> sheetVisible = state.isVisible
                hasMaterial3SheetState!! && state is SheetState -> this.sheetVisible = state.isVisible
                else -> PendoLogger.i(
                    "ComposeScreenManager",
                    "handleComposableState - we don't yet support this Composable's state - $state"
                )
            }

            if (previousSheetVisible != this.sheetVisible || previousDrawerOpen != drawerOpen) {
                CoroutineScope(Dispatchers.IO).launch { updateScreen() }
            }
        }
    }

    /**
     * Passing null still replaces the reference and cancels the old job, which detaches navigation
     * tracking.
     */
    fun observeNavController(nav: NavHostController?) {
        navControllerRef = WeakReference(nav)

        navigationJob?.cancel()
        if (navControllerRef?.get() != null) {
            navigationJob = CoroutineScope(Dispatchers.IO).launch {
                // collectLatest cancels handling of an older entry list when a newer one arrives.
                getNavControllerRef()?.get()?.visibleEntries?.collectLatest { entries ->
                    onVisibleEntriesChanged(entries)
                }
            }
        }
    }

    companion object {
        /**
         * The null check ensures the subject is built and subscribed only once per manager.
         */
        private fun subscribeToScreenChanges(manager: ComposeScreenManager) {
            if (manager.screenChangeSubject == null) {
                val subject = sdk.pendo.io.w6.b.n<RxVoidEvent>()
                manager.screenChangeSubject = subject

                subject
                    .a(sdk.pendo.io.v6.a.a())
                    .f(300, TimeUnit.MILLISECONDS)
                    .a(300, TimeUnit.MILLISECONDS)
                    .a(sdk.pendo.io.d6.j<RxVoidEvent> { manager.shouldProcessScreenChange() })
                    .i()
                    .a(
                        ObserverHelper.createObserver<RxVoidEvent>(
                            { manager.handleScreenChange() },
                            "ScreenManager compose observer - screen or destination changed"
                        )
                    )
            }
        }

        /**
         * Sends to getScreenSubject, not screenChangeSubject. For a design partner with a live
         * controller, it returns early so that only navigation entries drive screen changes.
         */
        private fun emitScreenChange(manager: ComposeScreenManager) {
            if (PlatformStateManager.isComposeDesignPartner()) {
                if (manager.navControllerRef?.get() != null) {
                    return
                }
            }
            manager.getScreenSubject()?.onNext(RxVoidEvent())
        }
    }

    /**
     * Creates the subject before base initialization, so later navigation events have somewhere to
     * go.
     */
    override fun initialize() {
        subscribeToScreenChanges(this)
        super.initialize()
    }

    override fun onScreenResumed() {
        if (getScreenSource() == null) {
            // Fires only when no screen source is set, and defers the emission through post.
            this.post { emitScreenChange(this) }
        }
    }

    // Accessor for inner class
    fun getNavControllerRef(): WeakReference<NavHostController>? = navControllerRef

    fun onVisibleEntriesChanged(entries: List<NavBackStackEntry>) {
        // One excluded route drops the whole list. With routes "home" and "settings" and
        // "settings" excluded, nothing is emitted.
        val isNoneOfEntriesBlacklisted = !entries.any { it.destination.route == getExcludedRoute() }
        if (isNoneOfEntriesBlacklisted) {
            if (entries.isNotEmpty()) {
                screenChangeSubject?.onNext(RxVoidEvent())
            }
        }
    }

    override fun getScreenName(): String {
        var name: String
        if (navControllerRef?.get() != null) {
            // Screen details are added only for design partners; otherwise null is passed.
            name = getScreenNameBuilder().buildScreenName(
                navControllerRef?.get()?.currentDestination?.route,
                drawerOpen,
                sheetVisible,
                if (PlatformStateManager.isComposeDesignPartner()) getScreenDetails() else null
            )
        } else {
            name = super.getScreenName()
        }

        return name
    }

    override fun start() {
        super.start()
        // Starts the session after the base start has completed.
        SessionManager.onSessionStart()
        PendoLogger.d("ComposeScreenManager", "Pendo session is using Compose, isComposeDesignPartner - ${PlatformStateManager.isComposeDesignPartner()}")
    }
}
