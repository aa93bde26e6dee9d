package com.cmgame.homesdk;

/**
 * Stand-in for the operator billing SDK's payment result (billing is not rebuilt).
 */
public class PayResultInfo {
}
