/*
 * Appends HTML table markup to a StringBuilder the caller passes in and owns, so the finished text
 * is read from that buffer. beginTable opens a table nested in a row cell and endTable closes
 * both, so calls must pair up around the rows added between them. Labels and values are appended
 * exactly as given.
 */
package o

class HtmlWriter(private val buffer: StringBuilder) {

	fun beginTable() {
		buffer.append("<tr><td><table width=\"100%\">")
	}

	fun endTable() {
		buffer.append("</table></td></tr>")
	}

	fun addDivider(colspan: Int) {
		buffer.append("<tr><td colspan=\"").append(colspan).append("\"><hr></td></tr>")
	}

	fun addCenteredRow(content: CharSequence?) {
		// Null content adds nothing at all, not even an empty row.
		if (content == null) return

		buffer.append("<tr><td width=\"100%\" align=\"center\">")
				.append(content)
				.append("</td></tr>")
	}

	fun addRow(label: String, value: String) {
		buffer.append("<tr><td align=\"left\" valign=\"center\"><small><b>")
				.append(label).append("</b></small></td>")

		// The trailing newline ends each row, which only affects the text layout.
		buffer.append("<td align=\"center\" valign=\"center\">").append(value).append("</td></tr>\n")
	}

	fun addRow(label: String, value1: String, value2: String) {
		buffer.append("<tr><td align=\"left\" valign=\"center\"><small><b>")
				.append(label).append("</b></small></td>")

		buffer.append("<td align=\"center\" valign=\"center\">").append(value1).append("</td>")
		buffer.append("<td align=\"center\" valign=\"center\">").append(value2).append("</td></tr>\n")
	}

	fun addRaw(string: String) {
		buffer.append(string)
	}
}
