/*
 * Makes the fragment's view model reload with its options set to forced.
 */
package app

internal class WeatherFragmentRefresh(private val fragment: WeatherFragment) : () -> Unit {
    override fun invoke() {
        val viewModel = WeatherFragment.viewModelOf(fragment)
        val options = Loading.Options(0)
        options.setForced(true)
        viewModel.reload(options)
    }
}
