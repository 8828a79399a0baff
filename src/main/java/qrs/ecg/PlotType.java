/*
 * Enumerates plot kinds, with rsv constants interleaved. Each constant takes an ordinal, so
 * PTYPE_HRV_LORENZ is ordinal 3 and PTYPE_ABP_TAB is ordinal 22.
 */
package qrs.ecg;

public enum PlotType {
   PTYPE_INVALID,
   PTYPE_ECGRHYTHM,
   rsv1,
   PTYPE_HRV_LORENZ,
   PTYPE_HRV_3D,
   PTYPE_HRV_CIRCAD,
   PTYPE_HRV_TIMDOM,
   PTYPE_HRV_24HOUR,
   
   PTYPE_QT_QTTREND,
   PTYPE_QT_TTREND,
   PTYPE_QT_DIST,    
   
   PTYPE_ECGCOMPLEX, 
   rsv4,
   PTYPE_QT_QTHR,    
   
   PTYPE_TREND,      
   rsv2,
   rsv3,
   
   PTYPE_SPI_FV,      
   PTYPE_SPI_LV,  
   
   PTYPE_ABP_TND,    
   PTYPE_ABP_PIE,    
   PTYPE_ABP_BAR,  
   PTYPE_ABP_TAB    
}
