// Stands in for Material Components' TextInputLayout: a layout that keeps the EditText added to it.
package com.google.android.material.textfield

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout

open class TextInputLayout(context: Context) : LinearLayout(context) {
    var editText: EditText? = null
        private set

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (child is EditText) editText = child
        super.addView(child, index, params)
    }
}
