/*
 * Keeps an optional TextClassifier for one TextView. getTextClassifier returns the one set by
 * setTextClassifier. When none is set, it returns the classifier from the system
 * TextClassificationManager of the view's context, or TextClassifier.NO_OP when that service is
 * unavailable.
 */
package o;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

import androidx.core.util.Preconditions;

final class TextClassifierProvider {
    /**
     * Null until set; null means the system default is used.
     */
    private TextClassifier textClassifier;
    private TextView textView;

    static final class Api28Impl {
        // Falls back to NO_OP when the system service is not available
        static TextClassifier defaultClassifier(TextView textView) {
            TextClassificationManager textClassificationManager = 
                textView.getContext().getSystemService(TextClassificationManager.class);
            return textClassificationManager != null ? 
                textClassificationManager.getTextClassifier() : 
                TextClassifier.NO_OP;
        }
    }

    TextClassifierProvider(TextView textView) {
        // A null view throws NullPointerException here, so getTextClassifier always has a context
        // to ask.
        this.textView = Preconditions.checkNotNull(textView);
    }

    public TextClassifier getTextClassifier() {
        TextClassifier textClassifier = this.textClassifier;
        // The default is looked up on each call and never stored in the field.
        return (textClassifier != null) ? textClassifier : Api28Impl.defaultClassifier(this.textView);
    }

    public void setTextClassifier(TextClassifier textClassifier) {
        // Passing null brings back the system default.
        this.textClassifier = textClassifier;
    }
}
