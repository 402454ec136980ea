/*
 * Gates the private gallery behind a 4-digit PIN keypad and then either shows the private media or
 * hands control back to the parent fragment. onCreate reads the store and the "just_sign" flag,
 * onCreateView binds the views, and onViewCreated wires the keypad and loads the stored email. A
 * completed entry either opens the recovery screen when no email is stored, or compares the entry
 * with it and continues through onPinSet on a match. When the feature is supported and the store
 * reports no PIN set, onPinSet first shows a non-cancelable tip dialog whose button listener
 * enables privacy and then finishes the same path.
 */
package app.gallery.ui.password

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.gallery.R
import app.gallery.source.PinAccountStore
import app.gallery.source.util.GalleryFeatureFlags
import com.fenvaro.pinview.pin.IndicatorDots
import com.fenvaro.pinview.pin.NumberKeyBoard
import com.fenvaro.pinview.pin.PinLockListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PrivateGalleryFragment: Fragment(), View.OnClickListener,
    PinSetListener,
    PrivateMediaFragment.UpdateSubTitleCallback
{
    // The just-sign factory sets the "just_sign" argument that onCreate reads. It makes onPinSet
    // notify the parent and remove this fragment instead of showing private media.
    companion object {
        fun newJustSignInstance(): PrivateGalleryFragment {
            return PrivateGalleryFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("just_sign", true)
                }
            }
        }

        fun newInstance(): PrivateGalleryFragment {
            return PrivateGalleryFragment()
        }
    }

    // Obtained in onCreate from the application context. It stays null if no activity is attached
    // then, and in that case email is never loaded.
    private var privacyManager: PinAccountStore? = null
    // Read from the store in onViewCreated. Null routes a completed PIN to the recovery screen
    // instead of a comparison.
    private var email: String? = null

    // All of these are assigned in onCreateView, so touching one earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var setPinCodeText: TextView
    private lateinit var retrievePasswordText: TextView
    private lateinit var emailLayout: FrameLayout
    private lateinit var privateLayout: FrameLayout
    private lateinit var hideLayer: ConstraintLayout
    private lateinit var indicatorDots: IndicatorDots
    private lateinit var pinLockView: NumberKeyBoard
    private lateinit var toolbar: Toolbar
    private lateinit var privateTitle: AppCompatTextView

    private val pinListener = object : PinLockListener {
        override fun onPinChange(index: Int, password: String?) {

        }

        // The entered code is passed to PasswordRecoveryFragment when nothing is stored; unlike
        // the retrieve-password link, no back-stack entry is added.
        override fun onComplete(password: String?) {
            if (email == null) {
                emailLayout.visibility = View.VISIBLE
                childFragmentManager.beginTransaction().run {
                    add(R.id.welnenor_private_emailFragment, PasswordRecoveryFragment.newInstance(password))
                    commit()
                }
            } else {
                // A match reveals the private layout, hides the cover layer and continues in
                // onPinSet. A mismatch clears the keypad and shows a toast, but only while an
                // activity is attached.
                if (password == email) {
                    privateLayout.visibility = View.VISIBLE
                    hideLayer.visibility = View.GONE
                    onPinSet()
                } else {
                    activity?.let { activity ->
                        pinLockView.resetPinLockView()
                        Toast.makeText(activity, R.string.pin_incorrect, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        override fun onEmpty() {

        }

    }

    // The prompt switches to the enter-PIN text and the retrieve link appears only when a value is
    // stored; otherwise the layout defaults stay.
    private fun updateSetPinHint() {
        email?.let {
            setPinCodeText.setText(R.string.enter_pin_code)
            retrievePasswordText.visibility = View.VISIBLE
        }
    }

    private var justSign = false

    // Set in onAttach only when the parent fragment implements PinSetListener. Otherwise it stays
    // null and the just-sign path finishes without notifying anyone.
    var callback: PinSetListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFragment?.let {
            if (it is PinSetListener) {
                callback = it
            }
        }
    }

    // Both modes make the same check, feature supported and no PIN set in the store. If it holds,
    // a tip dialog appears whose button gets ConfirmClickListener in just-sign mode or
    // SkipClickListener otherwise, and each listener repeats the matching else branch after
    // enabling privacy.
    override fun onPinSet() {
        if (justSign) {
            if (GalleryFeatureFlags.FeatureSupport.isSupported() && !PinAccountStore.getInstance(requireContext()).isPinSet()) {
                // 弹出Dialog
                activity?.let { activity ->
                    val confirmDialog = MaterialAlertDialogBuilder(activity)
                        .setCancelable(false)
                        .create()
                    val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_tip, null, false)
                    layout.findViewById<AppCompatTextView>(R.id.dialog_confirm).setOnClickListener(ConfirmClickListener(confirmDialog, this))
                    // The custom layout is set after show() so that it replaces the content the
                    // dialog installs when it is first shown.
                    confirmDialog.show()
                    confirmDialog.setContentView(layout)
                }
            } else {
                callback?.onPinSet()
                // commitNow removes the fragment before onPinSet returns. If fragmentManager is
                // null, removal is skipped.
                fragmentManager?.beginTransaction()?.let {
                    it.remove(this)
                    it.commitNow()
                }
            }
        } else {
            if (GalleryFeatureFlags.FeatureSupport.isSupported() && !PinAccountStore.getInstance(requireContext()).isPinSet()) {
                activity?.let { activity ->
                    val confirmDialog = MaterialAlertDialogBuilder(activity)
                        .setCancelable(false)
                        .create()
                    val layout = LayoutInflater.from(activity).inflate(R.layout.dialog_privacy_tip, null, false)
                    layout.findViewById<AppCompatTextView>(R.id.dialog_confirm).setOnClickListener(SkipClickListener(confirmDialog, this))
                    confirmDialog.show()
                    confirmDialog.setContentView(layout)
                }
            } else {
                privateLayout.visibility = View.VISIBLE
                hideLayer.visibility = View.GONE
                emailLayout.visibility = View.GONE
                childFragmentManager.beginTransaction().run {
                    add(R.id.welnenor_private_privateFragment, PrivateMediaFragment.newInstance())
                    commit()
                }
            }
        }
    }

    // justSign stays false when there are no arguments, which is the newInstance case.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            privacyManager = PinAccountStore.getInstance(it.application)
        }
        arguments?.let {
            justSign = it.getBoolean("just_sign")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_private_gallery, container, false)
        setPinCodeText = layout.findViewById(R.id.welnenor_private_setPinCode)
        retrievePasswordText = layout.findViewById(R.id.welnenor_retrievePassword)
        emailLayout = layout.findViewById(R.id.welnenor_private_emailFragment)
        privateLayout = layout.findViewById(R.id.welnenor_private_privateFragment)
        hideLayer = layout.findViewById(R.id.welnenor_private_hide_layer)
        indicatorDots = layout.findViewById(R.id.welnenor_private_pin_dot)
        pinLockView = layout.findViewById(R.id.welnenor_private_pinLockView)
        toolbar = layout.findViewById(R.id.welnenor_private_toolbar)
        privateTitle = layout.findViewById(R.id.welnenor_album_private_name)
        val privateHint = layout.findViewById<AppCompatTextView>(R.id.welnenor_album_private_tips)
        privateTitle.setText(R.string.private_album)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        // Keypad and dots share a length of 4 and are linked, so the dots follow the digits typed.
        indicatorDots.setPinLength(4)
        indicatorDots.setIndicatorType(0)
        pinLockView.setPinLength(4)
        pinLockView.attachIndicatorDots(indicatorDots)
        pinLockView.setPinLockListener(pinListener)
        hideLayer.setOnClickListener(this)
        retrievePasswordText.setOnClickListener(this)
        // Loaded here rather than in onCreate because updateSetPinHint writes to views that exist
        // only after onCreateView.
        privacyManager?.let {
            email = it.getEmail()
            updateSetPinHint()
        }
        // The back arrow defers to the activity's own back handling.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }

        })
    }

    // The retrieve link opens recovery without a pre-filled code and pushes "private2Email" so
    // that back pops it. The cover layer also uses this listener but matches no branch.
    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {
                R.id.welnenor_retrievePassword -> {
                    emailLayout.visibility = View.VISIBLE
                    childFragmentManager.beginTransaction().run {
                        add(R.id.welnenor_private_emailFragment, PasswordRecoveryFragment.newInstance())
                        addToBackStack("private2Email")
                        commit()
                    }
                }
            }
        }
    }

    // The just-sign path after the tip dialog: it dismisses the dialog, enables privacy, notifies
    // the parent callback and removes the fragment synchronously.
    private class ConfirmClickListener constructor(
        val dialog: AlertDialog,
        val fragment: PrivateGalleryFragment
    ) : View.OnClickListener
    {
        override fun onClick(v: View?) {
            dialog.dismiss()
            PinAccountStore.getInstance(fragment.requireContext()).setPrivacyEnabled(true)
            fragment.callback?.onPinSet()
            fragment.fragmentManager?.beginTransaction()?.let {
                it.remove(fragment)
                it.commitNow()
            }
        }

    }

    // The normal path after the tip dialog: it enables privacy, reveals the private layout, hides
    // the cover and email containers, then adds PrivateMediaFragment. It reaches into the outer
    // fragment's lateinit views, so the fragment's view must still exist when it is clicked.
    private class SkipClickListener constructor(
        val dialog: AlertDialog,
        val fragment: PrivateGalleryFragment
    ) : View.OnClickListener
    {
        override fun onClick(v: View?) {
            PinAccountStore.getInstance(fragment.requireContext()).setPrivacyEnabled(true)
            fragment.privateLayout.visibility = View.VISIBLE
            fragment.hideLayer.visibility = View.GONE
            fragment.emailLayout.visibility = View.GONE
            dialog.dismiss()
            fragment.childFragmentManager.beginTransaction().run {
                add(R.id.welnenor_private_privateFragment, PrivateMediaFragment.newInstance())
                commit()
            }
        }

    }
}
