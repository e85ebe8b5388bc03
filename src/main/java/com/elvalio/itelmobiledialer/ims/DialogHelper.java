package com.elvalio.itelmobiledialer.ims;

// The type of SendMessageActivity.dialogHelper, which nothing assigns.
final class DialogHelper {
}
