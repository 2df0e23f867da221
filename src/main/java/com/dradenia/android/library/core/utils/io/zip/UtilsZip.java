package com.dradenia.android.library.core.utils.io.zip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradenia.android.library.core.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;
import common.LogConfig;
import o.CloseQuietly;
import util.EntryConsumer;
import util.EntryNameMapper;
import util.EntryNameMappers;
import o.FileUtils2;
import o.ReadListener;
import o.ResourceUtils;
import o.StreamUtils;
import app.CustomSnackbar.Notify;
import util.ZipSettings;
import app.Logger4;

/**
 * Utilities for zip I/O operations.
 *
 */
@SuppressWarnings("ALL")
public class UtilsZip {
	private static Charset[] charsets;
	
	// static initializer for charsets
	static {
		// UTF-8 is always tried first. CP437 is added as a second choice only when enabled, and
		// the order sets the retry order in analyze().
		if (ZipSettings.cp437Enabled) {
			charsets = new Charset[] {
					StandardCharsets.UTF_8,
					Charset.forName("CP437")
			};
		} else {
			charsets = new Charset[] {
					StandardCharsets.UTF_8,
			};
		}
	}


	//==============================================
	// visible static methods
	//==============================================

	/**
	 * Detects whether or not the specified file is an archive. If it exists and is a valid archive, returns true,
	 * otherwise false.
	 *
	 * @param mFile The file to test for archive content
	 * @return <code>true</code> whether or not the specified file is an archive.
	 */
	public static boolean isArchive(@Nullable File mFile) {
		// check general file validity
		if (!FileUtils2.INSTANCE.isFileValid(mFile)) {
			return false;
		}

		final String extension = FileUtils2.INSTANCE.getFileExtension(mFile.getName()).toLowerCase();
		// These extensions count as archives without reading the content, so a corrupt ".zip"
		// still returns true.
		if (extension.equals("gpz") || extension.equals("kmz") || extension.equals("zip")) {
			return true;
		}

		boolean isArchive = false;
		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new FileInputStream(mFile));
			ZipEntry zen = zin.getNextEntry();
			// An archive with no entries returns false.
			isArchive = zen != null;
		} catch (Exception e) {
			Logger4.e(e, "isArchive(" + mFile + "), checking zip");
		} finally {
			if (zin != null) {
				CloseQuietly.close(zin);
			}
		}
		return isArchive;
	}

	/**
	 * List all files (without directories) within ZIP file.
	 *
	 * @param mFile zip file
	 * @return list of packed entries
	 */
	@NonNull
	public static List<String> listEntries(@Nullable File mFile) {
		List<String> fileList = new ArrayList<>();
		if (!isArchive(mFile)) {
			return fileList;
		}

		String filePath;
		ZipInputStream zin = null;
		ZipEntry zen = null;
		try {
			zin = new ZipInputStream(new FileInputStream(mFile));
			while ((zen = zin.getNextEntry()) != null) {
				if (!zen.isDirectory()) {
					filePath = zen.getName();
					fileList.add(filePath);
				}
				zin.closeEntry();
			}
		} catch (Exception e) {
			Logger4.e(e, "getFiles(" + mFile + ")");
		} finally {
			if (zin != null) {
				CloseQuietly.close(zin);
			}
		}
		return fileList;
	}

	// unchecked exception thrown when zip operations fail
	public static class ZipException extends RuntimeException {

		public ZipException(String msg) {
			super(msg);
		}

		public ZipException(Exception e) {
			super(e);
		}
	}

	/**
	 * Compress content of a directory into a zip archive with the best compression.
	 * @param fileToZip    the directory whose content is added
	 * @param zipDestination the archive (which will be created)
	 * @throws ZipException if the directory cannot be zipped, is empty or doesn't exist.
	 */
	public static void zip(File fileToZip, File zipDestination) {
		zip(fileToZip, zipDestination, Deflater.BEST_COMPRESSION);
	}

	/**
	 * Compress content of a directory into a zip archive.
	 * @param fileToZip    the directory whose content is added
	 * @param zipDestination the archive (which will be created)
	 * @throws ZipException if the directory cannot be zipped, is empty or doesn't exist.
	 */
	public static void zip(File fileToZip, File zipDestination, int compressionLevel) {
		zipDirectory(fileToZip, zipDestination, EntryNameMappers.IDENTITY, compressionLevel);
	}

	/** Compresses a folder and its sub-folders and files into a zip file.
	 * @param eachFileMapper A name mapper invoked with the entry path of each file. Returning null as a mapping
	 *                       causes the file to be skipped.
	 * @throws ZipException if the directory cannot be zipped or it is empty or doesn't exist.
	 */
	public static void zipDirectory(File directory, File zipFile, EntryNameMapper eachFileMapper, int level) {
		File[] files = directory.listFiles();
		// listFiles() returns null for a missing path or one that is not a directory.
		if (files == null) {
			if (! directory.exists()) {
				throw new ZipException("Given file '" + directory + "' doesn't exist!");
			}
			throw new ZipException("Given file '" + directory + "' is not a directory!");
		} else if (files.length == 0) {
			throw new ZipException("Given directory '" + directory + "' doesn't contain any files!");
		}

		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			zos.setLevel(level);
			addDirectory(directory, zos, eachFileMapper, "");
		} catch (IOException e) {
			throw wrapIo(e);
		} finally {
			if (zos != null) {
				CloseQuietly.close(zos);
			}
		}
	}

	/**
	 * @param eachFileMapper A name mapper invoked with the entry path of each file. Returning null as a mapping
	 *                       causes the file to be skipped.
	 * @throws ZipException if the files cannot be zipped or no files are given.
	 */
	public static void zipFiles(File[] files, File zipFile, EntryNameMapper eachFileMapper, int level) {
		if (files == null) {
			throw new ZipException("Invalid parameters");
		} else if (files.length == 0) {
			throw new ZipException("Given directory doesn't contain any files!");
		}

		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			zos.setLevel(level);
			addFiles(files, zos, eachFileMapper, "");
		} catch (IOException e) {
			throw wrapIo(e);
		} finally {
			if (zos != null) {
				CloseQuietly.close(zos);
			}
		}
	}

	/**
	 * This throws instead of returning. The return type only lets callers write "throw wrapIo(e)",
	 * so the compiler sees the branch end.
	 */
	private static ZipException wrapIo(IOException e) {
		throw new ZipException(e);
	}

	private static void addDirectory(File directory, ZipOutputStream zos, EntryNameMapper eachFileMapper,
									 String parentPath) throws IOException {
		addFiles(directory.listFiles(), zos, eachFileMapper, parentPath);
	}

	private static void addFiles(File[] files, ZipOutputStream zos, EntryNameMapper eachFileMapper, String parentPath)
			throws IOException {
		if (files == null) {
			throw new IOException("Given file is not a directory");
		}
		for (File file : files) {
			boolean directory = file.isDirectory();
			final String filePath = parentPath + file.getName();
			// A trailing "/" is what marks a directory entry. The mapper sees this path, and child
			// entries use it as their prefix.
			final String entryPath = directory ? filePath + "/" : filePath;
			final String mappedPath = eachFileMapper.map(entryPath);
			if (mappedPath != null) {
				ZipEntry entry = new ZipEntry(mappedPath);
				if (!directory) {
					// The size is set before putNextEntry from the file length at that moment.
					entry.setSize(file.length());
					entry.setTime(file.lastModified());
				}
				zos.putNextEntry(entry);
				if (!directory) {
					// add file data
					FileUtils2.INSTANCE.copyToStream(file, zos);
				}

				zos.closeEntry();
			}

			// Recursion runs even when the mapper returned null for the directory itself, so
			// skipping a directory does not skip its contents.
			if (directory) {
				addDirectory(file, zos, eachFileMapper, entryPath);
			}
		}
	}

	/**
	 * Gets an individual file from a zip archive.
	 * @param inputStream	specify the {@link InputStream} where to read packed info
	 * @param fileToExtract name of the entry to extract (case is ignored)
	 * @param output		the destination to copy the file
	 * @param readListener	optional listener for read operation
	 * @return true if the file was found or false otherwise
	 */
	@SneakyThrows
	public static boolean unpackEntry(@Nullable InputStream inputStream, @Nullable String fileToExtract,
									  @Nullable OutputStream output, @Nullable ReadListener readListener) {
		if (LogConfig.instance.isEnabled()) {
			Logger4.d("unpackEntry(" + inputStream + ", " + fileToExtract + ", " + output + ")");
		}
		ZipEntry entry = null;
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new BufferedInputStream(inputStream));
			while ((entry = zis.getNextEntry()) != null) {
				// Matching ignores case, and the first match wins. A null name never matches, so
				// the method returns false.
				if (entry.getName().equalsIgnoreCase(fileToExtract)) {
					break;
				}
			}
			// The entry is null only when every entry was read without a match.
			if (entry == null) {
				Logger4.e(null, "unpackEntry(" + zis + ", " + fileToExtract + ", " + output + "), " +
						"unable to find correct entry");
				// stream closed on finally
				return false;
			}
			// copy data to output
			StreamUtils.INSTANCE.copy(zis, output, readListener);
		} finally {
			if (zis != null) {
				// close zip stream if it was created
				CloseQuietly.close(zis);
			}
			// close output stream too
			if (output != null) {
				// The output is closed on every path, including when no entry was found.
				CloseQuietly.close(output);
			}
		}
		return true;
	}

	/**
	 * Extract a zip archive to a directory.
	 * @throws ZipException if unzipping fails
	 */
	public static void extract(File zipFile, File extractTo) {
		extract(zipFile, extractTo, EntryNameMappers.IDENTITY);
	}

	public static void extract(File zipSourceFile, File destination, EntryNameMapper entryNameMapper) {
		Logger4.i("UtilsZip", "Extracting '" + zipSourceFile + "' into '{" + destination + "}'.");
		forEachEntry(zipSourceFile, new FileExtractor(destination, entryNameMapper));
	}

	public static List<String> extract(@Nullable File mZipSourceFile,
									   @Nullable File mOutputFolder,
									   boolean mDeletePreviousData) {
		return extract(mZipSourceFile, mOutputFolder, null, mDeletePreviousData);
	}

	/** Same as {@link #extract(File, File, boolean)}. */
	public static List<String> unzip(@Nullable File mZipSourceFile,
									 @Nullable File mOutputFolder,
									 boolean mDeletePreviousData) {
		return extract(mZipSourceFile, mOutputFolder, mDeletePreviousData);
	}

	/**
	 * Synchronized, so only one extraction through this method runs at a time. Any error empties
	 * the result, so callers get an empty list on failure.
	 */
	public static synchronized List<String> extract(
			@Nullable File mZipSourceFile,
			@Nullable File mOutputFolder,
			@Nullable String[] mPermittedFormats,
			boolean mDeletePreviousData) {

		// prepare result list
		final List<String> result = new ArrayList<>();

		// try to execute extract
		extract(mZipSourceFile, mOutputFolder, mPermittedFormats, mDeletePreviousData, new ExtractCallback() {
			@Override
			public void onSuccess(@Nullable List<String> _unzippedFiles) {
				result.addAll(_unzippedFiles);
			}

			@Override
			public void onError(@NonNull CharSequence mMessage) {
				// An empty message means no toast is shown.
				if (mMessage != null && mMessage.length() > 0) {
					Notify.INSTANCE.showInfo(mMessage, Notify.Duration.LONG);
				}
				result.clear();
			}
		});

		// return files
		return result;
	}

	/**
	 * Extracts a ZIP archive using optional list of permitted formats to unpack and finally also
	 * deletes previous data if available.
	 *
	 * @param mZipSourceFile		the source zip file
	 * @param mOutputFolder			output folder where to copy files
	 * @param mPermittedFormats		list of permitted formats
	 * @param mDeletePreviousData	whether previous data should be deleted
	 * @param mCallback				if success, list of unpacked files returned
	 */
	private static void extract(
			@Nullable File mZipSourceFile,
			@Nullable File mOutputFolder,
			@Nullable String[] mPermittedFormats,
			boolean mDeletePreviousData,
			@NonNull ExtractCallback mCallback) {

		final List<String> unzippedFiles = new ArrayList<>();

		// no valid input data
		if (mZipSourceFile == null || !mZipSourceFile.exists()) {
			mCallback.onError("");
			return;
		}

		// check archive validity
		if (!UtilsZip.isArchive(mZipSourceFile)){
			unzippedFiles.add(mZipSourceFile.getAbsolutePath());
			mCallback.onError("");
			return;
		}

		// if we have to clear previous data, do it
		if (mDeletePreviousData) {
			// With the flag set, existing content of the output folder is cleared before
			// extracting.
			FileUtils2.INSTANCE.prepareDirectory(mOutputFolder, false);
		}
		FileUtils2.INSTANCE.createDirectory(mOutputFolder);

		// unzip data
		ZipFile zipfile = null;
		try {
			// analyse ZIP, try various charsets and stop on first where is no error
			ZipAnalysis analysis = analyze(mZipSourceFile, mPermittedFormats);
			// The analysis error is rethrown here so the catch below can turn a charset failure
			// into the encoding message.
			if (analysis.error != null) {
				throw analysis.error;
			}
			// obtain size in bytes of all files
			long fullSize = analysis.totalSize;

			// open zip again and continue
			zipfile = openZipFile(mZipSourceFile, analysis.charset);
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				if (entry.isDirectory()) {
					File dir = resolveEntry(mOutputFolder, entry.getName());
					FileUtils2.INSTANCE.createDirectory(dir);
				} else {
					// check if format of this file is allowed
					boolean entryIsAllowedFormat = true;
					String extension = FileUtils2.INSTANCE.getFileExtension(entry.getName());

					// A null format list allows every file. Formats are compared, ignoring case,
					// against the extension of the entry name.
					if (mPermittedFormats != null) {
						entryIsAllowedFormat = false;
						for (String format : mPermittedFormats) {
							if (extension.equalsIgnoreCase(format)) {
								entryIsAllowedFormat = true;
								break;
							}
						}
					}

					// check if current entry is allowed format
					if (!entryIsAllowedFormat) {
						continue;
					}

					// unpack data
					File outputFile = resolveEntry(mOutputFolder, entry.getName());
					String path = outputFile.getAbsolutePath();
					File file = new File(path);
					long fileSize = entry.getSize();
					// An existing file with the same length is kept as is, but its path is still
					// reported. If the entry size is unknown (-1), the file is always rewritten.
					boolean newCopyNeeded = !file.exists() ||
											file.length() != fileSize;
					if (newCopyNeeded) {
						// remove file if needed
						file.delete();

						// create necessary dirs
						file.getParentFile().mkdirs();

						// create file
						file.createNewFile();
						// create streams
						BufferedInputStream bis = null;
						BufferedOutputStream bos = null;
						try {
							bis = new BufferedInputStream(zipfile.getInputStream(entry));
							bos = new BufferedOutputStream(new FileOutputStream(file));
							int len;
							// Data is copied in 10 KB chunks.
							byte[] buffer = new byte[10240];
							while ((len = bis.read(buffer)) > 0) {
								bos.write(buffer, 0, len);
							}
							bos.flush();
						} finally {
							// close streams
							if (bis != null) {
								CloseQuietly.close(bis);
							}
							if (bos != null) {
								CloseQuietly.close(bos);
							}
						}
						// try to set file date to same as source file from ZIP
						file.setLastModified(entry.getTime());
					}
					unzippedFiles.add(path);
				}
			}

			mCallback.onSuccess(unzippedFiles);
		} catch (Exception e) {
			if (isCharsetError(e)) {
				mCallback.onError(ResourceUtils.getString(
						R.string.problem_zip_file_encoding, mZipSourceFile.getName()));
			} else {
				Logger4.e(e, "compute() - unzipping data");
				mCallback.onError("");
			}
		} finally {
			if (zipfile != null) {
				CloseQuietly.close(zipfile);
			}
		}
	}

	private static ZipAnalysis analyze(File mZipSourceFile, @Nullable String[] mPermittedFormats) {
		// Analysis always starts with the first charset, UTF-8.
		return analyze(mZipSourceFile, charsets[0], mPermittedFormats);
	}

	private static ZipAnalysis analyze(File mZipSourceFile,
									   Charset charset,
									   @Nullable String[] mPermittedFormats) {
		ZipFile zipFile = null;
		try {
			zipFile = openZipFile(mZipSourceFile, charset);
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			long fullSize = 0;
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();

				if (entry.isDirectory()) {
					// nothing to do here
				} else {
					// check if format of this file is allowed
					boolean entryIsAllowedFormat = true;
					String extension = FileUtils2.INSTANCE.getFileExtension(entry.getName());
					if (mPermittedFormats != null) {
						entryIsAllowedFormat = false;
						for(String format : mPermittedFormats) {
							if(extension.equalsIgnoreCase(format)) {
								entryIsAllowedFormat = true;
								break;
							}
						}
					}
					// check if current entry is allowed format
					if(!entryIsAllowedFormat) {
						continue;
					}
					// add size
					fullSize += entry.getSize();
				}
			}
			CloseQuietly.close(zipFile);
			return new ZipAnalysis(charset, fullSize, null);
		} catch (Exception e) {
			if (zipFile != null) {
				CloseQuietly.close(zipFile);
			}
			Logger4.e(e, "analyzeFile(" + mZipSourceFile + ", " + charset + ", "
					+ Arrays.toString(mPermittedFormats) + ")");
			// The fallback is taken only for a charset error, only when CP437 is enabled, and only
			// if the current charset has a next one in the array. Each retry re-reads the whole
			// archive with that charset.
			int i = Arrays.binarySearch(charsets, charset);
			if (isCharsetError(e) && ZipSettings.cp437Enabled &&
					i >= 0 && i < charsets.length - 1) {
				return analyze(mZipSourceFile, charsets[i+1], mPermittedFormats);
			} else {
				// On failure the size is 0 and the charset is the last one tried.
				return new ZipAnalysis(charset, 0, e);
			}
		}
	}

	public static void forEachEntry(File mZipSourceFile, EntryConsumer mFileConsumer) {
		ZipFile zipFile = null;

		try {
			zipFile = new ZipFile(mZipSourceFile);

			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				InputStream is = zipFile.getInputStream(entry);
				try {
					// An IOException from the consumer stops the loop quietly. Later entries are
					// skipped and no error reaches the caller.
					mFileConsumer.consume(is, entry);
				} catch (IOException e) {
					// stop iterating over remaining entries
					break;
				} finally {
					if (is != null) {
						CloseQuietly.close(is);
					}
				}
			}
		} catch (IOException e) {
			// Failure to open or read the archive is rethrown as the unchecked ZipException.
			throw wrapIo(e);
		} finally {
			if (zipFile != null) {
				CloseQuietly.close(zipFile);
			}
		}
	}

	/**
	 * Resolve entry name against the base folder and make sure the result stays inside it.
	 */
	private static File resolveEntry(@Nullable File base, String name) {
		File file = new File(base, name);
		try {
			// A null base resolves against the current working directory.
			String basePath = (base != null ? base : new File("")).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			// Rejects entries that resolve outside the base, such as names with ".." or absolute
			// paths. The separator is added to the prefix so that a sibling folder does not pass:
			// "/data/out2/a" does not start with "/data/out/".
			if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
				throw new ZipException("Entry '" + name + "' is outside of '" + base + "'");
			}
		} catch (IOException e) {
			throw wrapIo(e);
		}
		return file;
	}

	private static boolean isCharsetError(Exception e) {
		// Only an IllegalArgumentException whose message contains "MALFORMED[1]" counts as a
		// charset error. This is the kind ZipFile raises when an entry name can't be decoded. Any
		// other exception is treated as a general failure.
		return e instanceof IllegalArgumentException &&
				e.getMessage().contains("MALFORMED[1]");
	}

	/**
	 * Open file with zip. If defined (by {@link ZipSettings#cp437Enabled} etc.), allow ZipFile
	 * to analyze file for properly charset.
	 */
	private static ZipFile openZipFile(File mFile, @Nullable Charset mCharset) throws IOException {
		// The charset is passed only when CP437 is enabled; otherwise ZipFile uses its default.
		if (ZipSettings.cp437Enabled && mCharset != null) {
			return new ZipFile(mFile, ZipFile.OPEN_READ, mCharset);
		} else {
			return new ZipFile(mFile);
		}
	}

	// reports result from extracting operation
	interface ExtractCallback {
		void onSuccess(@Nullable List<String> unzippedFiles);
		void onError(@NonNull CharSequence message);
	}

	// representation of ZIP analyze results
	static class ZipAnalysis {
		private final Charset charset;
		private final long totalSize;
		private final Exception error;

		ZipAnalysis(Charset charset, long totalSize, Exception error) {
			this.charset = charset;
			this.totalSize = totalSize;
			this.error = error;
		}
	}

	/**
	 * Writes each entry into the destination folder under its mapped name, through the same bounds
	 * check as extract().
	 */
	static class FileExtractor implements EntryConsumer {
		private final File destDir;
		private final EntryNameMapper mapper;

		FileExtractor(File destDir, EntryNameMapper mapper) {
			this.destDir = destDir;
			this.mapper = mapper;
		}

		@Override
		public void consume(InputStream is, ZipEntry entry) {
			// A null mapped name skips the entry.
			final String name = mapper.map(entry.getName());
			if (name != null) {
				File files = resolveEntry(destDir, name);
				if (entry.isDirectory()) {
					FileUtils2.INSTANCE.createDirectory(files);
				} else {
					// Parent folders are created first, so nested entries can be written even when
					// their directory entry is absent or comes later.
					FileUtils2.INSTANCE.createDirectory(files.getParentFile());
					FileUtils2.INSTANCE.copyStream(is, files);
				}
			}
		}
	}

	/** Names of the entries of the zip file (as {@link #listEntries}). */
	public static List<String> getEntryNames(@Nullable File mFile) {
		return listEntries(mFile);
	}

	/** Unpacks the zip file into the folder (as {@link #extract}). */
	public static void unzip(File zipFile, File extractTo) {
		extract(zipFile, extractTo);
	}
}
