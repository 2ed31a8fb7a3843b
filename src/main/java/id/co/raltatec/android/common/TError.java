package id.co.raltatec.android.common;

/**
 * Error codes shared by the SDK and the platform. KErrNone is 0; every other code is negative,
 * so a code used in place of an HTTP status never reads as one.
 */
public enum TError
{
	/**
	 * Callers compare Number() or identity, never ordinal(): the list is not in number order.
	 * Renumbering a code changes what the platform sees.
	 */
	KErrNone(0),
	KErrNotFound(-1),
	KErrGeneral(-2),
	KErrCancel(-3),
	KErrNotSupported(-5),
	KErrBadName(-12),
	KErrAccessDenied(-21),
	KErrAlreadyExists(-11),
	KErrNotReady(-18),
	KErrCorrupt(-20),
	KErrInUse(-14),
	KErrCompletion(-17),
	KErrPermissionDenied(-46),
	KErrUnknown(-19),
	KErrBadDescriptor(-35),
	KErrCommsBreak(-29),
	KErrCouldNotConnect(-34),
	KErrAbort(-39),
	KSqlErrNoMem(-311);

	private final int iNumber;

	private TError(int aNumber)
	{
		iNumber = aNumber;
	}

	public int Number()
	{
		return iNumber;
	}
}
