/*
 * Turns an encrypted action file into a map download. handleMemoryFile loads the file through
 * loadFileLb, which decrypts it in CBC mode with a key built by decodeString and reads a tagged
 * record. It then deletes the file and passes a MapDownloadAction to performOnlineMapDownload,
 * which checks the map and starts DownloadLauncher with the listed entries. decodeString reads the
 * mutable charKey and charTable and works in shared CipherState fields guarded by
 * CipherState.lock.
 */
package o

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import app.Logger4

object ThumbDrawableLoader {
    var charKey: Char = '\u0004'
    var charTable: CharArray = charArrayOf()


    /**
     * True when the path contains "cache/temp" anywhere, not only at its start.
     */
    fun isCacheTempPath(entry: FileEntry): Boolean {
        val absolutePath: String = entry.getAbsolutePath()
        return absolutePath.contains("cache/temp")
    }

    fun handleMemoryFile(origin: DownloadOrigin, file: FileHandle): Boolean {
        try {
            val action = loadFileLb(file)
            // The file is deleted as soon as it is read, before the result is checked, so a
            // rejected file is gone too.
            FileTools.delete(file)

            if (action == null) {
                Logger4.w("handleMemoryFile($origin, $file), invalid LB file")
                return false
            }

            // Only a MapDownloadAction is acted on; any other action type yields false.
            return when (action) {
                is MapDownloadAction -> performOnlineMapDownload(origin, action)
                else -> false
            }
        } catch (ex: Exception) {
            Logger4.e(ex, "handleMemoryFile()")
        }

        return false
    }

    fun loadFileLb(file: FileHandle?): FileAction? {
        // A null, invalid or empty file is rejected with a warning and null.
        if (file != null && file.isValidFile() && file.length() != 0L) {
            try {
                val dataArray = decodeString(
                    charArrayOf(),
                    16+Color.argb(0,0,0,0),
                    (120+TextUtils.indexOf("", '0', 0, 0)).toByte()
                ).intern().toByteArray(brT.MediaDescriptionCompat)
                // Any decryption or parse failure is caught below, logged, and ends in null.
                val decodedData =
                    FileCrypto.decrypt(file, dataArray, FileCrypto.Mode.CBC, FileCrypto.Padding.NoPadding)

                val input = ProtoInput(decodedData)

                // The first tag picks the record kind; only 1001 is handled, as a
                // MapDownloadAction read from the rest of the input, and it is kept only if it
                // reports itself valid.
                when (input.readTag()) {
                    1001 -> {
                        val action = MapDownloadAction(input)
                        if (!action.isValid()) {
                            Logger4.i(Logger4.callerTag(-1), "loadFileLb($file), action is not valid")
                            return null
                        }
                        return action
                    }
                    else -> {
                        Logger4.w("loadFileLb($file), unknown memory file")
                        return null
                    }
                }
            } catch (ex: Exception) {
                Logger4.e(ex, "loadFileLb()")
            }
        } else {
            Logger4.w("loadFileLb($file), invalid file:$file")
        }

        return null
    }

    /**
     * Returns true only once the download has been handed to DownloadLauncher.
     */
    fun performOnlineMapDownload(origin: DownloadOrigin?, fileLb: MapDownloadAction): Boolean {
        val theMap = getOnlineMapForDownload(fileLb.getMapId()) ?: return false

        val downloadInfoList = ArrayList<DownloadItem>()
        var totalDownloadSize = 0

        for (loc in fileLb.getEntries()) {
            val source = loc.getSource()
            val destination = loc.getDestination()
            val downloadInfo = DownloadItem(2, theMap, source, destination, null)
            // Items are marked only when an origin is given and its mode is 1.
            if (origin != null && origin.getMode() == 1) {
                downloadInfo.setMarked(true)
            }
            downloadInfo.setState(1)
            downloadInfo.setTarget(fileLb.getTarget())
            downloadInfoList.add(downloadInfo)

            // Each size is narrowed to Int before it is added.
            totalDownloadSize += downloadInfo.getSize().toInt()
        }

        // After this step the total is at least 1 when the sizes add to 0 or more, so the check
        // below rejects a list with no entries or whose sizes add to 0; sizes 300 and 200 give
        // 501, which is passed on as the total.
        totalDownloadSize++
        if (totalDownloadSize <= 1) {
            Logger4.w("performOnlineMapDownload(), nothing to download?")
            return false
        }

        // The items are written to the list file first, since the launcher receives that file
        // rather than the items.
        val downloadList = DownloadItem.getListFile()
        DownloadItem.writeList(
            downloadInfoList,
            downloadList
        )
        DownloadLauncher.start(
            ActivityTracker.getCurrent() as Activity?,
            downloadList,
            origin,
            totalDownloadSize,
            false,
            true
        )

        return true
    }

    private fun getOnlineMapForDownload(mapId: Int): MapItem? {
        // The map is looked up by id and accepted only if MapValidator finds it valid as an ONLINE
        // map; otherwise null.
        val mapDescriptor: MapItem = MapCatalog.instance.getMap(mapId)
        if (!MapValidator.instance.check(
                mapDescriptor,
                MapItem.Type.ONLINE
            ).isValid()
        ) {
            Logger4.w("getOnlineMapForDownload(), unable to locate valid map:$mapId")
            return null
        }
        return mapDescriptor
    }

    // Decodes an obfuscated string: pairwise substitution through the char table, then XOR with 0x359a.
    private fun decodeString(cs: CharArray, l: Int, startNum: Byte): String {
        // Held for the whole method because every step keeps its working values in shared
        // CipherState fields, so concurrent calls would overwrite each other.
        synchronized(CipherState.lock) {
            val chars = CharArray(l)
            val key = charTable
            val arrayWidth = charKey.code

            var currentLength = l
            if (l % 2 != 0) {
                val evenLength = l - 1
                // For an odd length the last char falls outside the pairs and is only shifted down
                // by startNum.
                chars[evenLength] = (cs[evenLength].code - startNum).toChar()
                currentLength = evenLength
            }

            if (currentLength > 1) {
                CipherState.pos = 0
                while (CipherState.pos < currentLength) {
                    CipherState.first = cs[CipherState.pos]
                    CipherState.second = cs[CipherState.pos + 1]

                    // A pair of identical chars skips the table and is only shifted down by
                    // startNum.
                    if (CipherState.first == CipherState.second) {
                        chars[CipherState.pos] = (CipherState.first.code - startNum).toChar()
                        chars[CipherState.pos + 1] = (CipherState.second.code - startNum).toChar()
                    } else {
                        // charTable is read as a grid whose width is charKey's code: row is the
                        // code divided by the width, column the remainder. For example, with a
                        // width of 4, code 9 is row 2, column 1 and code 13 is row 3, column 1;
                        // they share a column, so the rows step back to 1 and 2 and the chars come
                        // from table indices 5 and 9.
                        CipherState.row1 = CipherState.first.code / arrayWidth
                        CipherState.col1 = CipherState.first.code % arrayWidth
                        CipherState.row2 = CipherState.second.code / arrayWidth
                        CipherState.col2 = CipherState.second.code % arrayWidth

                        if (CipherState.col1 == CipherState.col2) {
                            CipherState.row1 = (CipherState.row1 + arrayWidth - 1) % arrayWidth
                            CipherState.row2 = (CipherState.row2 + arrayWidth - 1) % arrayWidth

                            val index = CipherState.row1 * arrayWidth + CipherState.col1
                            val secondIndex = CipherState.row2 * arrayWidth + CipherState.col2

                            chars[CipherState.pos] = key[index]
                            chars[CipherState.pos + 1] = key[secondIndex]
                        } else if (CipherState.row1 == CipherState.row2) {
                            // In a shared row, each column steps back one and wraps from 0 to the
                            // last column.
                            CipherState.col1 = (CipherState.col1 + arrayWidth - 1) % arrayWidth
                            CipherState.col2 = (CipherState.col2 + arrayWidth - 1) % arrayWidth

                            val index = CipherState.row1 * arrayWidth + CipherState.col1
                            val secondIndex = CipherState.row2 * arrayWidth + CipherState.col2

                            chars[CipherState.pos] = key[index]
                            chars[CipherState.pos + 1] = key[secondIndex]
                        } else {
                            // Otherwise the two chars swap columns and keep their rows, with no
                            // wrapping.
                            val index = CipherState.row1 * arrayWidth + CipherState.col2
                            val secondIndex = CipherState.row2 * arrayWidth + CipherState.col1

                            chars[CipherState.pos] = key[index]
                            chars[CipherState.pos + 1] = key[secondIndex]
                        }
                    }

                    CipherState.pos += 2
                }
            }

            // The XOR covers all l chars, including those that were only shifted.
            for (x in 0 until l) {
                chars[x] = (chars[x].code xor 0x359a).toChar()
            }

            return String(chars)
        }
    }
}
