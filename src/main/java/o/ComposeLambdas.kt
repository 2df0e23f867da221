/*
 * Holds four shared composable lambdas, each wrapping an empty-content object that draws nothing
 * and only skips its group when inputs are unchanged.
 */
package o

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

public object ComposeLambdas {
    /**
     * Each instance gets its own integer key and is built untracked; the cast exposes it as a
     * plain function of composer and change flags.
     */
    public val emptyContent2: Function2<Composer, Int, Unit> = composableLambdaInstance(-1538071006, false, EmptyContentLambda2) as Function2<Composer, Int, Unit>
    public val emptyContent4: Function2<Composer, Int, Unit> = composableLambdaInstance(-1029292192, false, EmptyContentLambda4) as Function2<Composer, Int, Unit>
    public val emptyContent3: Function2<Composer, Int, Unit> = composableLambdaInstance(-1283681599, false, EmptyContentLambda3) as Function2<Composer, Int, Unit>
    public val emptyContent1: Function2<Composer, Int, Unit> = composableLambdaInstance(-1792460413, false, EmptyContentLambda1) as Function2<Composer, Int, Unit>
}
