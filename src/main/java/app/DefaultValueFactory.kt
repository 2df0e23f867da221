/*
 * Implements ValueFactory by passing the default ValueSource and true to the shared helpers on
 * ValueFactory.
 */
package app

import androidx.compose.runtime.Composable

internal object DefaultValueFactory : ValueFactory {
    @Composable
    public override fun readLong(): Long {
        val value = ValueFactory.read(
            ValueSource.defaultSource(),
            true
        )
        return value
    }
    
    @Composable
    public override fun readService(): FactoryResult {
        // readService goes through write, not read, with the same arguments as readLong.
        val result = ValueFactory.write(
            ValueSource.defaultSource(),
            true
        )
        return result
    }
}
