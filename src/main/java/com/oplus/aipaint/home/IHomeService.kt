/*
 * Empty service contract that fills the second type slot of the home router.
 */
package com.oplus.aipaint.home

interface IHomeService {

}
