/*
 * Callback whose one method is handed an AssetPackExtractionService.
 */
package o;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public interface ExtractionCallback
{
    void extract(final AssetPackExtractionService service);
}
