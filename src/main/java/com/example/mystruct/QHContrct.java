/*
 * Plain contract record that AppState indexes by contract_no in contractMap and by id in
 * contractsById.
 */
package com.example.mystruct;

/** Tradable contract (VC_UContrct answer). */
public class QHContrct {
    public int id;
    public String contract_no = "";
    public String china_name = "";
    public int market_id;
    public int digit;
    public double fees;
    public double ratio;
}
