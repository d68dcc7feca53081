/*
 * Creates ViewModels from an injected map of ViewModel classes to Providers. It looks up the exact
 * class first, then falls back to the first entry whose key is a subclass of the requested class.
 * If no entry matches, it throws IllegalArgumentException.
 */
package product.clicklabs.jugnoo.carpool.poolride.dependInj

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

@Singleton
class ViewModelFactory @Inject constructor(
    private val viewModels: @JvmSuppressWildcards Map<Class<out ViewModel>, Provider<ViewModel>>
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Example: asking for ViewModel::class.java with no exact key matches the first entry in
        // map iteration order, because every key is assignable to ViewModel.
        val viewModel: Provider<ViewModel> = viewModels[modelClass] ?:
        viewModels.entries.firstOrNull {
            modelClass.isAssignableFrom(it.key)
        }?.value ?: throw IllegalArgumentException("unknown model class $modelClass")
        // Any exception from the provider is wrapped in RuntimeException. The cast to T is
        // unchecked, so a provider that returns the wrong type fails only where the caller uses
        // the result.
        return try {
            val xx = viewModel.get()
            xx as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }
}
