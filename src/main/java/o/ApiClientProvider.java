/*
 * Supplies an ApiClient: get and getApiClient both delegate to provideApiClient, which wraps
 * LibraryModule's provider value with StringDecoder.create on every call.
 */
package o;

import com.dradenia.android.library.weather.api.di.LibraryModule;

public final class ApiClientProvider implements ProviderSupplier<ApiClient>
{
    
    @Override
    public java.lang.Object get()
    {
        return getApiClient();
    }
    
    public ApiClient getApiClient()
    {
        return provideApiClient();
    }
    
    public static ApiClient provideApiClient()
    {
        return StringDecoder.create(LibraryModule.apiClientProvider.get());
    }
}
