/*
 * Sets the use-on-own-risk string as secondary text of chooseMapSource's header row.
 */
package o

import com.dradenia.locus.core.R

internal object OwnRiskTextSetter : (TextRowBuilder) -> Unit {

    override fun invoke(builder: TextRowBuilder) {
        val text = TextRes.getString(R.string.use_on_own_risk)
        builder.setTextSec(text)
    }
}
