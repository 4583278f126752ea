/*
 * Two (File) -> Unit callbacks that forward a file to the VaultFragment, one opening it and one
 * showing its options dialog.
 */
package unnamed

import com.app.chromux.VaultFragment
import java.io.File

class FileActionHandler(private val fragment: VaultFragment) : (File) -> Unit {
    override fun invoke(file: File) = fragment.openFile(file)
}

class FileOptionsHandler(private val fragment: VaultFragment) : (File) -> Unit {
    override fun invoke(file: File) = fragment.showOptionsDialog(file)
}
