/*
 * Stateless text field helpers that measure text, draw the selection and text, report cursor and
 * layout geometry to the input session, and route input method edits through an EditProcessor.
 * Field value offsets refer to the original text. Each helper maps them through OffsetMapping
 * before using the transformed layout, and maps back when reading a tapped position. Edits enter
 * through startInputSession's callback, reach applyEditCommands, and go to the session and then to
 * onValueChange.
 */
package app

class ShadowDrawable {
    companion object {
        /**
         * Returns the laid-out width, height and the full result together.
         */
        fun layoutText(
            textDelegate: TextDelegate,
            constraints: Constraints,
            layoutDirection: LayoutDirection,
            prevResult: TextLayoutResult
        ): Triple<Int, Int, TextLayoutResult> {
            val layoutResult = textDelegate.layout(constraints, layoutDirection, prevResult)
            return Triple(layoutResult.size.width, layoutResult.size.height, layoutResult)
        }

        fun applyRange(
            weDoloadManager: Canvas,
            traceList: TextFieldValue,
            str: OffsetMapping,
            gps: TextLayoutResult,
            product: Paint
        ) {
            if (!traceList.selection.collapsed) {
                val length = str.originalToTransformed(traceList.selection.min)
                val length2 = str.originalToTransformed(traceList.selection.max)
                // Two different original offsets can map to the same transformed offset; nothing
                // is drawn then.
                if (length != length2) {
                    weDoloadManager.drawPath(gps.getPathForRange(length, length2), product)
                }
            }
            // Text is painted after the highlight, so the highlight lies beneath the glyphs.
            TextPainter.paint(weDoloadManager, gps)
        }

        fun updateFocusedRect(
            value: TextFieldValue,
            pointings: TextDelegate,
            str: TextLayoutResult,
            coordinates: LayoutCoordinates,
            securitySet: TextInputSession,
            showRemote: Boolean,
            body: OffsetMapping
        ) {
            // When showRemote is false, no rectangle is reported.
            if (!showRemote) return

            val writeTo: Rect
            val token = body.originalToTransformed(value.selection.max)
            // With text of length 5, cursor offset 3 uses character 3's box, and offset 5 uses
            // character 4's box. Offset 0 in empty text falls to the default box.
            if (token < str.layoutInput.text.length) {
                writeTo = str.getBoundingBox(token)
            } else if (token != 0) {
                writeTo = str.getBoundingBox(token - 1)
            } else {
                // Nothing to measure: use a one pixel wide box as high as a default line.
                val rate = measureDefaultText(
                    pointings.style,
                    pointings.density,
                    pointings.fontFamilyResolver
                )
                writeTo = Rect(0.0f, 0.0f, 1.0f, rate.height.toFloat())
            }
            val p = Offset(writeTo.left, writeTo.top)
            // The box is converted from field-local to root coordinates before being reported.
            val context = coordinates.localToRoot(p)
            val displayRate = Offset(context.x, context.y)
            securitySet.notifyFocusedRect(
                Rect(
                    displayRate,
                    Size(writeTo.width, writeTo.height)
                )
            )
        }

        fun applyEntities(
            securitySet: TextInputSession,
            value: TextFieldValue,
            resultData: OffsetMapping,
            bias: TextLayoutResultProxy
        ) {
            // Stops silently if the inner field coordinates are missing or detached, or the
            // decoration box is missing.
            val tokenList = bias.innerTextFieldCoordinates ?: return
            if (!tokenList.isAttached) {
                return
            }
            val ne = bias.decorationBoxCoordinates ?: return

            // The callback maps inner field positions into root coordinates. The last argument is
            // the decoration box measured in the inner field's space, with clipping off.
            securitySet.updateTextLayoutResult(
                value,
                resultData,
                bias.value,
                { ld ->
                    tokenList.findRootCoordinates().transformFrom(tokenList, ld)
                },
                tokenList.visibleBounds(),
                tokenList.localBoundingBoxOf(ne, false)
            )
        }

        fun applyEditCommands(
            reportList: List<EditCommand>,
            alert: EditProcessor,
            onValueChange: (TextFieldValue) -> Unit,
            droneDeviceData: TextInputSession?
        ) {
            // The session is given the new value before onValueChange, with null passed as the old
            // value.
            val securityTransactionRecord = alert.applyCommands(reportList)
            droneDeviceData?.updateState(null, securityTransactionRecord)
            onValueChange(securityTransactionRecord)
        }

        fun setCursorAt(
            position: Offset,
            what: TextLayoutResultProxy,
            drv: EditProcessor,
            rvi: OffsetMapping,
            onValueChange: (TextFieldValue) -> Unit
        ) {
            // The tapped position yields a transformed offset, which is mapped back to an original
            // offset; the selection collapses there.
            val record = rvi.transformedToOriginal(what.getOffsetForPosition(position))
            onValueChange(drv.toTextFieldValue().copy(selection = TextRange(record)))
        }

        fun startInputSession(
            datum: TextInputService,
            value: TextFieldValue,
            vl: EditProcessor,
            md: ImeOptions,
            onValueChange: (TextFieldValue) -> Unit,
            onImeActionPerformed: (ImeAction) -> Unit
        ): TextInputSession {
            // Declared first so the callback can refer to the session. Commands that arrive before
            // startInput returns see null and skip the session update.
            var dres: TextInputSession? = null
            dres = datum.startInput(
                value,
                md,
                { payload -> applyEditCommands(payload, vl, onValueChange, dres) },
                onImeActionPerformed
            )
            return dres
        }

        fun restartInputSession(
            datum: TextInputService,
            value: TextFieldValue,
            vl: EditProcessor,
            md: ImeOptions,
            onValueChange: (TextFieldValue) -> Unit,
            onImeActionPerformed: (ImeAction) -> Unit
        ): TextInputSession {
            return startInputSession(
                datum,
                value,
                vl,
                md,
                onValueChange,
                onImeActionPerformed
            )
        }

        fun applyFailure(
            session: TextInputSession,
            vl: EditProcessor,
            csv: (TextFieldValue) -> Unit
        ) {
            // The composition is cleared and reported before the session is disposed.
            csv(vl.toTextFieldValue().copy(composition = null))
            session.dispose()
        }

        fun underlineComposition(
            datum: TextRange,
            documentRecords: TransformedText
        ): TransformedText {
            // The composition range is mapped to transformed offsets, and the same offset mapping
            // is kept in the result.
            val body = AnnotatedString.Builder(documentRecords.text)
            body.addStyle(
                SpanStyle(textDecoration = TextDecoration.Underline),
                documentRecords.offsetMapping.originalToTransformed(datum.start),
                documentRecords.offsetMapping.originalToTransformed(datum.end)
            )

            return TransformedText(body.toAnnotatedString(), documentRecords.offsetMapping)
        }
    }
}
