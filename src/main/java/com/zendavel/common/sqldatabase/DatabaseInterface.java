package com.zendavel.common.sqldatabase;

/**
 * The same upgrade hooks as com.zendavel.sqldatabase.DatabaseInterface, under the name this
 * package uses.
 */
public interface DatabaseInterface extends com.zendavel.sqldatabase.DatabaseInterface {
}
