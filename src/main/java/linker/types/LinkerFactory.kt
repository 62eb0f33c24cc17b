/*
 * Builds a TypeLinker from adapters or binders; an ignored result is flagged.
 */
package linker.types

import androidx.annotation.CheckResult

interface LinkerFactory<T> {
    @CheckResult
    fun createLinker(vararg types: TypeAdapter<T, *>): TypeLinker<T>

    @CheckResult
    fun createLinkerWithDefs(vararg types: ItemBinder<T, *>): TypeLinker<T>
}
