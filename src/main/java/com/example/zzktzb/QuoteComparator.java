/*
 * Comparator for sorting quote lists, where sortType picks the key and direction. Types 0 to 4
 * order by market, contract code (case-insensitive) or last price. Type 5 and above order by
 * percent change from the previous settlement price. Any element that is not a
 * MiniTapAPIQuoteWhole fails the cast.
 */
package com.example.zzktzb;

import com.example.mystruct.MiniTapAPIQuoteWhole;

import java.util.Comparator;

public final class QuoteComparator implements Comparator {
    public final int sortType;

    public QuoteComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(Object u1, Object u2) {
        // Equal keys compare as 0 (not -1 both ways, which breaks Collections.sort).
        switch (sortType) {
            // A larger market value sorts first; for example, 3 comes before 1.
            case 0:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                if (q1.market == q2.market) {
                    return 0;
                }
                return q1.market < q2.market ? 1 : -1;
            }
            // Descending code order, because the arguments are swapped; case 2 is the same
            // comparison in ascending order.
            case 1:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                return q2.ContractNoId.compareToIgnoreCase(q1.ContractNoId);
            }
            case 2:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                return q1.ContractNoId.compareToIgnoreCase(q2.ContractNoId);
            }
            // Highest last price first; case 4 is the same key in ascending order.
            case 3:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                return Double.compare(q2.QLastPrice, q1.QLastPrice);
            }
            case 4:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                return Double.compare(q1.QLastPrice, q2.QLastPrice);
            }
            // Percent change = (last - preSettle) * 100 / preSettle; for example, last 105 and
            // preSettle 100 give 5.0. Larger changes come first.
            case 5:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                double n1 = (q1.QLastPrice - q1.QPreSettlePrice) * 100 / q1.QPreSettlePrice;
                double n2 = (q2.QLastPrice - q2.QPreSettlePrice) * 100 / q2.QPreSettlePrice;
                return Double.compare(n2, n1);
            }
            // Every other sortType uses the same percent change, sorted ascending, smallest first.
            default:
            {
                final MiniTapAPIQuoteWhole q1 = (MiniTapAPIQuoteWhole) u1;
                final MiniTapAPIQuoteWhole q2 = (MiniTapAPIQuoteWhole) u2;
                double n1 = (q1.QLastPrice - q1.QPreSettlePrice) * 100 / q1.QPreSettlePrice;
                double n2 = (q2.QLastPrice - q2.QPreSettlePrice) * 100 / q2.QPreSettlePrice;
                return Double.compare(n1, n2);
            }
        }
    }
}
