package chart;

import java.util.ArrayList;

/**
 * The formula library that KLineChart.compileFormula reads: names holds the formula names in lower
 * case, sources the source of each at the same index. Sources are in KLineChart's formula language:
 * one statement a line, "NAME:=" for a variable, "NAME:" for a drawn line, INPUT(min,max,step,
 * default) for a parameter, a style after the last ')' (",COLORSTICK", ",VOLSTICK", colours),
 * TECHNAME for the title and DRAWK:FALSE for the panes that draw no candles. H, L, O, C and V
 * stand for the high, low, open, close and vol series. The line colours are ones that show on
 * both the black and the white skin.
 */
public final class FormulaLibrary {
    /** The kind number the app gives this library; KLineChart passes 0. */
    public final int mode;
    public final ArrayList names = new ArrayList<>();
    public final ArrayList sources = new ArrayList<>();

    public FormulaLibrary(int mode) {
        this.mode = mode;
        // Time-sharing price and its running volume-weighted average.
        add("fs",
                "TECHNAME:FS",
                "PRICE:C,COLORLIGHTRED",
                "AVGPRICE:SUM(C*V,0)/SUM(V,0),COLORLIGHTCYAN");
        add("fsvol",
                "TECHNAME:VOL",
                "DRAWK:FALSE",
                "VOLUME:V,VOLSTICK");
        add("vol",
                "TECHNAME:VOL",
                "DRAWK:FALSE",
                "M1:=INPUT(1,500,1,5)",
                "M2:=INPUT(1,500,1,10)",
                "VOLUME:V,VOLSTICK",
                "MAVOL1:MA(V,M1),COLORLIGHTRED",
                "MAVOL2:MA(V,M2),COLORLIGHTCYAN");
        add("ma",
                "TECHNAME:MA",
                "M1:=INPUT(1,250,1,5)",
                "M2:=INPUT(1,250,1,10)",
                "M3:=INPUT(1,250,1,20)",
                "M4:=INPUT(1,250,1,60)",
                "MA1:MA(C,M1),COLORLIGHTRED",
                "MA2:MA(C,M2),COLORLIGHTCYAN",
                "MA3:MA(C,M3),COLORMAGENTA",
                "MA4:MA(C,M4),COLORLIGHTGREEN");
        // Bollinger bands: the M-bar average and two standard deviations either side.
        add("boll",
                "TECHNAME:BOLL",
                "M:=INPUT(2,120,1,20)",
                "BOLL:MA(C,M),COLORLIGHTRED",
                "UB:BOLL+2*STD(C,M),COLORLIGHTCYAN",
                "LB:BOLL-2*STD(C,M),COLORMAGENTA");
        // Waterfall lines: each is the mean of EMA(C,N), MA(C,2N) and MA(C,4N).
        add("pbx",
                "TECHNAME:PBX",
                "M1:=INPUT(1,100,1,4)",
                "M2:=INPUT(1,100,1,6)",
                "M3:=INPUT(1,100,1,9)",
                "M4:=INPUT(1,100,1,13)",
                "M5:=INPUT(1,100,1,18)",
                "M6:=INPUT(1,100,1,24)",
                "PBX1:(EMA(C,M1)+MA(C,M1*2)+MA(C,M1*4))/3,COLORLIGHTRED",
                "PBX2:(EMA(C,M2)+MA(C,M2*2)+MA(C,M2*4))/3,COLORLIGHTCYAN",
                "PBX3:(EMA(C,M3)+MA(C,M3*2)+MA(C,M3*4))/3,COLORMAGENTA",
                "PBX4:(EMA(C,M4)+MA(C,M4*2)+MA(C,M4*4))/3,COLORLIGHTGREEN",
                "PBX5:(EMA(C,M5)+MA(C,M5*2)+MA(C,M5*4))/3,COLORBROWN",
                "PBX6:(EMA(C,M6)+MA(C,M6*2)+MA(C,M6*4))/3,COLORGRAY");
        add("macd",
                "TECHNAME:MACD",
                "DRAWK:FALSE",
                "SHORT:=INPUT(2,200,1,12)",
                "LONG:=INPUT(2,200,1,26)",
                "MID:=INPUT(2,200,1,9)",
                "DIF:EMA(C,SHORT)-EMA(C,LONG),COLORLIGHTRED",
                "DEA:EMA(DIF,MID),COLORLIGHTCYAN",
                "MACD:(DIF-DEA)*2,COLORSTICK");
        add("kdj",
                "TECHNAME:KDJ",
                "DRAWK:FALSE",
                "N:=INPUT(1,100,1,9)",
                "M1:=INPUT(2,40,1,3)",
                "M2:=INPUT(2,40,1,3)",
                "RSV:=(C-LLV(L,N))/(HHV(H,N)-LLV(L,N))*100",
                "K:SMA(RSV,M1,1),COLORLIGHTRED",
                "D:SMA(K,M2,1),COLORLIGHTCYAN",
                "J:3*K-2*D,COLORMAGENTA");
        add("rsi",
                "TECHNAME:RSI",
                "DRAWK:FALSE",
                "N1:=INPUT(2,120,1,6)",
                "N2:=INPUT(2,250,1,12)",
                "N3:=INPUT(2,500,1,24)",
                "LC:=REF(C,1)",
                "RSI1:SMA(MAX(C-LC,0),N1,1)/SMA(ABS(C-LC),N1,1)*100,COLORLIGHTRED",
                "RSI2:SMA(MAX(C-LC,0),N2,1)/SMA(ABS(C-LC),N2,1)*100,COLORLIGHTCYAN",
                "RSI3:SMA(MAX(C-LC,0),N3,1)/SMA(ABS(C-LC),N3,1)*100,COLORMAGENTA");
        // Williams %R.
        add("wr",
                "TECHNAME:WR",
                "DRAWK:FALSE",
                "N:=INPUT(2,100,1,10)",
                "N1:=INPUT(2,100,1,6)",
                "WR1:100*(HHV(H,N)-C)/(HHV(H,N)-LLV(L,N)),COLORLIGHTRED",
                "WR2:100*(HHV(H,N1)-C)/(HHV(H,N1)-LLV(L,N1)),COLORLIGHTCYAN");
        add("bias",
                "TECHNAME:BIAS",
                "DRAWK:FALSE",
                "N1:=INPUT(2,250,1,6)",
                "N2:=INPUT(2,250,1,12)",
                "N3:=INPUT(2,250,1,24)",
                "BIAS1:(C-MA(C,N1))/MA(C,N1)*100,COLORLIGHTRED",
                "BIAS2:(C-MA(C,N2))/MA(C,N2)*100,COLORLIGHTCYAN",
                "BIAS3:(C-MA(C,N3))/MA(C,N3)*100,COLORMAGENTA");
        // Directional movement: true range and the up and down moves summed over N bars.
        add("dmi",
                "TECHNAME:DMI",
                "DRAWK:FALSE",
                "N:=INPUT(2,90,1,14)",
                "M:=INPUT(2,60,1,6)",
                "MTR:=SUM(MAX(MAX(H-L,ABS(H-REF(C,1))),ABS(REF(C,1)-L)),N)",
                "HD:=H-REF(H,1)",
                "LD:=REF(L,1)-L",
                "DMP:=SUM(IF(HD>0&HD>LD,HD,0),N)",
                "DMM:=SUM(IF(LD>0&LD>HD,LD,0),N)",
                "PDI:DMP*100/MTR,COLORLIGHTRED",
                "MDI:DMM*100/MTR,COLORLIGHTCYAN",
                "ADX:MA(ABS(MDI-PDI)/(MDI+PDI)*100,M),COLORMAGENTA",
                "ADXR:(ADX+REF(ADX,M))/2,COLORLIGHTGREEN");
        add("cci",
                "TECHNAME:CCI",
                "DRAWK:FALSE",
                "N:=INPUT(2,100,1,14)",
                "TYP:=(H+L+C)/3",
                "CCI:(TYP-MA(TYP,N))/(0.015*AVEDEV(TYP,N)),COLORLIGHTRED");
        // Difference of two moving averages and its average.
        add("dma",
                "TECHNAME:DMA",
                "DRAWK:FALSE",
                "N1:=INPUT(2,60,1,10)",
                "N2:=INPUT(2,250,1,50)",
                "M:=INPUT(2,100,1,10)",
                "DIF:MA(C,N1)-MA(C,N2),COLORLIGHTRED",
                "DIFMA:MA(DIF,M),COLORLIGHTCYAN");
        // Mike support and resistance: weak, medium and strong levels around the typical price.
        add("mike",
                "TECHNAME:MIKE",
                "N:=INPUT(1,200,1,10)",
                "TYP:=(H+L+C)/3",
                "LL:=LLV(L,N)",
                "HH:=HHV(H,N)",
                "WR:TYP+(TYP-LL),COLORLIGHTRED",
                "MR:TYP+(HH-LL),COLORLIGHTCYAN",
                "SR:2*HH-LL,COLORMAGENTA",
                "WS:TYP-(HH-TYP),COLORLIGHTGREEN",
                "MS:TYP-(HH-LL),COLORBROWN",
                "SS:2*LL-HH,COLORGRAY");
    }

    private void add(String name, String... lines) {
        names.add(name);
        sources.add(String.join("\n", lines));
    }
}
