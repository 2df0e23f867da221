/*
 * Condition true while the module's node is attached; its action binds keys only then.
 */
package o

class ModuleCondition(val m: KeyModule) : AttachCondition {
    override fun isTrue(): Boolean {
        return m.node().isAttached()
    }

    companion object {
        val action: (ModuleCondition) -> Unit = { if (it.isTrue()) it.m.bindKeys() }
    }
}
