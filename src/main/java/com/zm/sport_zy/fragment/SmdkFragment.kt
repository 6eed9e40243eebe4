/*
 * Inflates whatever layout layoutRes names and, the first time the page is shown, wires ll_back to
 * pop the back stack through router, so a subclass that overrides only layoutRes gets the same
 * back behaviour.
 */
package com.zm.sport_zy.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.ys.peaswalk.R
import com.zm.common.BaseFragment

/**
 * A page that shows its layout and goes back from ll_back.
 */
@Route(path = "/hw/smdk")
open class SmdkFragment : BaseFragment() {
    /**
     * Open so a subclass swaps only the layout and keeps everything else.
     */
    protected open val layoutRes = R.layout.hw_smdk_fragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(layoutRes, container, false)

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        view?.findViewById<LinearLayout>(R.id.ll_back)?.setOnClickListener {
            router.back()
        }
    }
}
