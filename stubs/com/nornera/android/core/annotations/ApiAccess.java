/* Stand-in for the NorneRa SDK's ApiAccess marker annotation (the SDK is not served here). */
package com.nornera.android.core.annotations;

public @interface ApiAccess
{
}
