/*
 * Declares IStatementService, an empty interface with no members of its own.
 */
package com.oplus.aipaint.statement

interface IStatementService
