package o

private val svgTag = bDs.read.write("<svg")
private val lt = bDs.read.write("<")

/** Returns true if [source] starts with `<` and has `<svg` in its first 1024 bytes. */
fun matches(
    options: newrow,
    source: bDu,
): Boolean {
    // The one-byte prefix check runs first; the 1024-byte search runs only if it passes.
    return source.write(0, lt) &&
        column_name.RemoteActionCompatParcelizer(source, svgTag, 0, 1024) != -1L
}
