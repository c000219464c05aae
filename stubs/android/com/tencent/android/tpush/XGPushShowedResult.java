// Stand-in for the Tencent XG push SDK: a shown notification (none is shown without a push server).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
