/*
 * Wraps an ExtractionForegroundService in a Binder, so whoever receives this binder can reach the
 * service through its package-visible field.
 */
package o;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ExtractionServiceBinder extends Binder
{

    final ExtractionForegroundService service;

    public ExtractionServiceBinder(ExtractionForegroundService foregroundService)
    {
        super();
        service = foregroundService;
    }
}
