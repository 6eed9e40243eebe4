// Stand-in for androidx.appcompat's AppCompatTextView, which is served only as an AAR that needs
// Android's Gradle build: a plain TextView under the same name, so that layouts can inflate it.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

open class AppCompatTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs)
