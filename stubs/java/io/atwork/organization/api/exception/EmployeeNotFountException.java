// Stand-in for the organization server's error: no employee has the account name (404).
package io.atwork.organization.api.exception;

import javax.ws.rs.NotFoundException;

public class EmployeeNotFountException extends NotFoundException {

    public EmployeeNotFountException() {
        super("employee not found");
    }
}
