/*
 * Takes a MoneyTransferActivity when constructed but keeps no state and has no behaviour.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class RegistrationTask {
    RegistrationTask(MoneyTransferActivity activity) {
    }
}
