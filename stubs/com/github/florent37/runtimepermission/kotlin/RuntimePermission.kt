// Stand-in for RuntimePermission Kotlin (com.github.florent37.runtimepermission.kotlin): askPermission
// on an activity or fragment asks for the permissions not yet granted through a headless support
// Fragment (requestPermissions / onRequestPermissionsResult); all granted runs the block, any denied
// runs onDeclined.
package com.github.florent37.runtimepermission.kotlin

import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

class PermissionResult(val accepted: List<String>, val denied: List<String>) {
    val isAccepted: Boolean get() = denied.isEmpty()
}

class PermissionException(val permissionResult: PermissionResult) : Exception("Permissions not granted: ${permissionResult.denied}")

class KotlinRuntimePermission internal constructor(private val acceptedBlock: (PermissionResult) -> Unit) {
    private var declinedBlock: ((PermissionResult) -> Unit)? = null

    fun onDeclined(block: (PermissionResult) -> Unit): KotlinRuntimePermission {
        declinedBlock = block
        return this
    }

    internal fun deliver(result: PermissionResult) {
        if (result.isAccepted) acceptedBlock(result) else declinedBlock?.invoke(result)
    }
}

fun FragmentActivity.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission {
    val request = KotlinRuntimePermission(acceptedblock)
    val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) {
        request.deliver(PermissionResult(permissions.toList(), emptyList()))
    } else {
        // Added with commit (not commitNow): this may run while a FragmentManager is executing, e.g. in onResume.
        val fragment = PermissionFragment()
        fragment.request = request
        fragment.granted = permissions.filter { it !in missing }
        fragment.missing = missing.toTypedArray()
        supportFragmentManager.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss()
    }
    return request
}

fun Fragment.askPermission(vararg permissions: String, acceptedblock: (PermissionResult) -> Unit): KotlinRuntimePermission {
    val host = activity ?: throw PermissionException(PermissionResult(emptyList(), permissions.toList()))
    return host.askPermission(*permissions, acceptedblock = acceptedblock)
}

/** Headless fragment that asks once when attached and removes itself on the answer. */
class PermissionFragment : Fragment() {
    internal var request: KotlinRuntimePermission? = null
    internal var granted: List<String> = emptyList()
    internal var missing: Array<String> = emptyArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (request == null) {
            // Recreated by the system after its asker was gone: nobody waits for the answer.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        } else {
            requestPermissions(missing, REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        val accepted = granted + permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        request?.deliver(PermissionResult(accepted, missing.filter { it !in accepted }))
        request = null
    }

    companion object {
        const val TAG = "runtime_permission_fragment"
        private const val REQUEST_CODE = 23
    }
}
