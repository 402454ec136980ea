package app.gallery.ui.password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.gallery.R
import app.gallery.source.PinAccountStore

/**
 * With a PIN just typed on the pad (newInstance(pin)): asks to keep it as the private album's PIN,
 * stores it and tells the parent PinSetListener. Without one (newInstance()): the "forgot PIN"
 * page, which can only tell that this device keeps no way to recover it.
 */
class PasswordRecoveryFragment : Fragment() {
    companion object {
        fun newInstance(pin: String? = null): PasswordRecoveryFragment = PasswordRecoveryFragment().apply {
            arguments = Bundle().apply { putString("pin", pin) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_password_recovery, container, false)
        val message = view.findViewById<TextView>(R.id.recovery_message)
        val confirm = view.findViewById<TextView>(R.id.recovery_confirm)
        val pin = arguments?.getString("pin")
        if (pin == null) {
            message.setText(R.string.pin_not_recoverable)
            confirm.setOnClickListener { parentFragmentManager.popBackStack() }
        } else {
            message.setText(R.string.pin_confirm_new)
            confirm.setOnClickListener {
                PinAccountStore.getInstance(requireContext()).setEmail(pin)
                view.visibility = View.GONE
                (parentFragment as? PinSetListener)?.onPinSet()
            }
        }
        return view
    }
}
