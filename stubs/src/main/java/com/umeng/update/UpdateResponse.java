/*
 * Stand-in for Umeng update (com.umeng.update): the details of an available update. The stand-in
 * never has one.
 */
package com.umeng.update;

/**
 * Has no fields, unlike the Umeng class, which carries the update's details.
 */
public class UpdateResponse {
}
