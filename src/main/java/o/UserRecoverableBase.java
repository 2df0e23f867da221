/*
 * Base entry whose code starts at DEFAULT_VALUE and which adds no names when collectNames is
 * called.
 */
package o;

import java.util.HashSet;

abstract class UserRecoverableBase extends BaseEntry
{

    UserRecoverableBase()
    {
        code = UserRecoverableBase.DEFAULT_VALUE;
    }

    @Override
    void collectNames(HashSet<String> names)
    {
    }

    int code;
}
