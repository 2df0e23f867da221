/*
 * Answers download checks; both methods return false for every request.
 */
package o;

public final class DownloadPolicy
{
	public static boolean isDownloadSkipped(DownloadRequest request)
	{
		return false;
	}

	public static boolean isDownloadAllowed(DownloadRequest request)
	{
		return false;
	}
}
