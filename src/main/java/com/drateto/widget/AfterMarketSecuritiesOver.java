package com.drateto.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;

public class AfterMarketSecuritiesOver extends AfterMarketSecuritiesStock {
    private final boolean overlayEnabled = false;
    private final String logTag = "AfterMarketSecuritiesOver";
    
    public AfterMarketSecuritiesOver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void drawGridLines(Canvas canvas) {
    }
    
    @Override
    public void drawVolume(Canvas canvas) {
    }
    
    @Override
    public void drawOverlay(Canvas canvas) {
        if (stockData != null) {
            if (stockData.enabled) {
                Path spath_35 = new Path();
                Path spath_51 = new Path();
                int verticalIndex = verticalDivideNum;
                float tmpcircleX;
                int tmp_35, tmp_51;
                ArrayList<Float> pointX = new ArrayList<Float>();
                ArrayList<Float> pointY = new ArrayList<Float>();
                ArrayList<Float> pointX_51 = new ArrayList<Float>();
                ArrayList<Float> pointY_51 = new ArrayList<Float>();

                for(int i = 0; i < this.verticalDivideNum + 1 && verticalIndex >= 0; verticalIndex--, i++){
                    if(stockData.enabled){
                        StringBuilder sbTmp_35 = new StringBuilder(stockData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_35 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_35 = 0;
                        }
                        sbTmp_35 = new StringBuilder(stockData.points.get(verticalIndex).secondaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_51 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_51 = 0;
                        }
                    }else {
                        StringBuilder sbTmp_35 = new StringBuilder(stockData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_35 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_35 = 0;
                        }
                        sbTmp_35 = new StringBuilder(stockData.points.get(verticalIndex).secondaryValue.trim().replaceAll(",", ""));
                        try {
                            tmp_51 = Integer.parseInt(sbTmp_35.toString());
                        }catch (Exception ex){
                            tmp_51 = 0;
                        }
                    }

                    tmpcircleX = (this.dataX[i] + this.dataX[i + 1]) / 2;
                    if(period == periodOptions[0]){
                        buildVolumePoint(0, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(0, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }else if(period == periodOptions[1]){
                        buildVolumePoint(1, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(1, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }else if(period == periodOptions[2]){
                        buildVolumePoint(2, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(2, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_35);
                    }else{
                        buildVolumePoint(3, i, pointX, pointY, tmp_35, true, tmpcircleX, spath_35);
                        buildVolumePoint(3, i, pointX_51, pointY_51, tmp_51, false, tmpcircleX, spath_51);
                    }
                }
                int count = pointX.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath_35.moveTo(pointX.get(i), pointY.get(i));
                    else
                        spath_35.lineTo(pointX.get(i), pointY.get(i));
                }
                canvas.drawPath(spath_35, otherTwoLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX.get(i), pointY.get(i), otherTwoFillPaint);
                }
                count = pointX_51.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath_51.moveTo(pointX_51.get(i), pointY_51.get(i));
                    else
                        spath_51.lineTo(pointX_51.get(i), pointY_51.get(i));
                }
                canvas.drawPath(spath_51, otherThreeLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX_51.get(i), pointY_51.get(i), otherThreeFillPaint);
                }
            }else{
                Path spath = new Path();
                float tmp;
                int verticalIndex = verticalDivideNum;
                float tmpcircleX;
                ArrayList<Float> pointX = new ArrayList<Float>();
                ArrayList<Float> pointY = new ArrayList<Float>();

                for(int i = 0; i < this.verticalDivideNum + 1 && verticalIndex >= 0; verticalIndex--, i++){
                    StringBuilder sbTmp = new StringBuilder(stockData.points.get(verticalIndex).primaryValue.trim().replaceAll(",", ""));
                    try {
                        tmp = Float.parseFloat(sbTmp.toString());
                    }catch (Exception ex){
                        tmp = 0;
                    }
                    tmpcircleX = (this.dataX[i] + this.dataX[i + 1]) / 2;
                    if(period == periodOptions[0]){
                        buildSeriesPoint(0, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else if(period == periodOptions[1]){
                        buildSeriesPoint(1, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else if(period == periodOptions[2]){
                        buildSeriesPoint(2, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }else{
                        buildSeriesPoint(3, i, pointX, pointY, tmp, tmpcircleX, spath);
                    }
                }
                int count = pointX.size();
                for(int i = 0; i < count; i++){
                    if(i == 0)
                        spath.moveTo(pointX.get(i), pointY.get(i));
                    else
                        spath.lineTo(pointX.get(i), pointY.get(i));
                }
                canvas.drawPath(spath, otherTwoLinePaint);
                for(int i = 0; i < count; i++){    //draw endPoint
                    canvas.drawPoint(pointX.get(i), pointY.get(i), otherTwoFillPaint);
                }
            }
        }

    }
    
    private void buildSeriesPoint(int index, int tmpPositionY, ArrayList<Float> pointX, ArrayList<Float> pointY, float point, float tmpcircleX, Path spath){
        float tmpMax = stockData.series35[index];
        float tmpMin = stockData.series31[index];
        float tmpupPrice = stockData.series32[index];
        float tmpupPriceStop = stockData.series33[index];
        float tmpdownPriceStop = stockData.series34[index];
        if(point > tmpMax){
            if(point == tmpMin){
                pointY.add(gridY[1]);
            }else if(point == tmpupPrice){
                pointY.add(gridY[3]);
            }else if(point < tmpupPrice){
                pointY.add(gridY[3] + (int) ((tmpupPrice - point) / ((tmpupPrice - tmpMax) / (gridY[5] - gridY[3]))));
            }else{
                pointY.add(gridY[1] + (int) ((tmpMin - point) / ((tmpMin - tmpupPrice) / (gridY[3] - gridY[1]))));
            }
            pointX.add(tmpcircleX);
        }else if(point == 0){
            pointX.add(tmpcircleX);
            pointY.add(gridY[5]);
        }else{
            if(point == tmpupPriceStop){
                pointY.add(gridY[9]);
            }else if(point == tmpdownPriceStop){
                pointY.add(gridY[7]);
            }else if(point > tmpupPriceStop && point < tmpdownPriceStop){
                pointY.add(gridY[7] + (int) ((tmpdownPriceStop - point) / ((tmpdownPriceStop - tmpupPriceStop) / (gridY[9] - gridY[7]))));
            }else{
                pointY.add(gridY[5] + (int) ((tmpMax - point) / ((tmpMax - tmpdownPriceStop) / (gridY[7] - gridY[5]))));
            }
            pointX.add(tmpcircleX);
        }
    }

    private void buildVolumePoint(int index, int tmpPositionY, ArrayList<Float> pointX, ArrayList<Float> pointY, int point, boolean tag, float tmpcircleX, Path spath){
        float tmpMax;
        float tmpupVolume;
        float tmpdownVolume;
        float tmpPlusVolumeDown;
        float tmpPlusVolumeUp;
        if(tag) {
            tmpMax = stockData.series55[index];
            tmpupVolume = stockData.series51[index];
            tmpdownVolume = stockData.series52[index];
            tmpPlusVolumeDown = stockData.series53[index];
            tmpPlusVolumeUp = stockData.series54[index];
        }else{
            tmpMax = stockData.series30[index];
            tmpupVolume = stockData.series26[index];
            tmpdownVolume = stockData.series27[index];
            tmpPlusVolumeDown = stockData.series28[index];
            tmpPlusVolumeUp = stockData.series29[index];
        }
        if(point > tmpMax){
            if(point == tmpupVolume){
                pointY.add(gridY[1]);
            }else if(point == tmpdownVolume){
                pointY.add(gridY[3]);
            }else if(point < tmpdownVolume){
                pointY.add(gridY[3] + (int) ((tmpdownVolume - point) / ((tmpdownVolume - tmpMax) / (gridY[5] - gridY[3]))));
            }else{
                pointY.add(gridY[1] + (int) ((tmpupVolume - point) / ((tmpupVolume - tmpdownVolume) / (gridY[3] - gridY[1]))));
            }
            pointX.add(tmpcircleX);
        }else if(point == 0){
            pointX.add(tmpcircleX);
            pointY.add(gridY[5]);
        }else{
            if(point == tmpPlusVolumeDown){
                pointY.add(gridY[9]);
            }else if(point == tmpPlusVolumeUp){
                pointY.add(gridY[7]);
            }else if(point < tmpPlusVolumeUp){
                pointY.add(gridY[7] + (int) ((tmpPlusVolumeUp - point) / ((tmpMax - tmpPlusVolumeUp) / (gridY[9] - gridY[7]))));
            }else{
                pointY.add(gridY[5] + (int) ((tmpMax - point) / ((tmpMax - tmpPlusVolumeUp) / (gridY[7] - gridY[5]))));
            }
            pointX.add(tmpcircleX);
        }
    }
    
    @Override
    public void drawLeftLabels(Canvas canvas) {
        for(int i = 0; i < 7; i++) {
            resetLabelPaint();
            if (i == 0) {
                if(leftTopLabel == null)
                    canvas.drawText("-", gridX[0], (gridY[0] + gridY[1]) / 2 + labelOffset / 2, this.labelPaint);
                else{
                    if(highlightFirst){
                        canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + labelOffset / 2, this.labelPaint);
                    }else {
                        applyLabelColor(priceType, i, labelPaint);
                        canvas.drawText(leftTopLabel, gridX[0], (gridY[0] + gridY[1]) / 2 + labelOffset / 2, this.labelPaint);
                    }
                }
            } else if (i == 1) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series51[0] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series56[0]).substring(0, Float.toString(stockData.series56[0]).indexOf(".")), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series01[0] != 0? stockData.series01[0] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series06[0] != 0? stockData.series06[0] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series51[1] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series56[1]).substring(0, Float.toString(stockData.series56[1]).indexOf(".")), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series01[1] != 0? stockData.series01[1] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series06[1] != 0? stockData.series06[1] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series51[2] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series56[2]).substring(0, Float.toString(stockData.series56[2]).indexOf(".")), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series01[2] != 0? stockData.series01[2] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series06[2] != 0? stockData.series06[2] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series51[3] + "", gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series56[3]).substring(0, Float.toString(stockData.series56[3]).indexOf(".")), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series01[3] != 0? stockData.series01[3] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[0], gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series06[3] != 0? stockData.series06[3] + "" : "-"), gridX[0], (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 2) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series52[0] + "", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series57[0]).substring(0, Float.toString(stockData.series57[0]).indexOf(".")), gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series02[0] != 0)? stockData.series02[0] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series07[0] != 0)? stockData.series07[0] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series52[1] + "", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series57[1]).substring(0, Float.toString(stockData.series57[1]).indexOf(".")), gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series02[1] != 0)? stockData.series02[1] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series07[1] != 0)? stockData.series07[1] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series52[2] + "", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series57[2]).substring(0, Float.toString(stockData.series57[2]).indexOf(".")), gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series02[2] != 0)? stockData.series02[2] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series07[2] != 0)? stockData.series07[2] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series52[3] + "", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series57[3]).substring(0, Float.toString(stockData.series57[3]).indexOf(".")), gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series02[3] != 0)? stockData.series02[3] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[1], gridX[0], gridY[3], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series07[3] != 0)? stockData.series07[3] + "" : "-", gridX[0], gridY[3] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 3) {
                if(stockData == null){
                    canvas.drawText("0", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series55[0] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series60[0]).substring(0, Float.toString(stockData.series60[0]).indexOf(".")), gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(stockData.series05[0] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(stockData.series10[0] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series55[1] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series60[1]).substring(0, Float.toString(stockData.series60[1]).indexOf(".")), gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(stockData.series05[1] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(stockData.series10[1] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series55[2] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series60[2]).substring(0, Float.toString(stockData.series60[2]).indexOf(".")), gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(stockData.series05[2] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(stockData.series10[2] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series55[3] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series60[3]).substring(0, Float.toString(stockData.series60[3]).indexOf(".")), gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText(stockData.series05[3] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[2], gridX[0], gridY[5], this.labelPaint);
                                }
                            } else {
                                canvas.drawText(stockData.series10[3] + "", gridX[0], gridY[5] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 4) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series54[0] + "", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series59[0]).substring(0, Float.toString(stockData.series59[0]).indexOf(".")), gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series04[0] != 0)? stockData.series04[0] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series09[0] != 0)? stockData.series09[0] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series54[1] + "", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series59[1]).substring(0, Float.toString(stockData.series59[1]).indexOf(".")), gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series04[1] != 0)? stockData.series04[1] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series09[1] != 0)? stockData.series09[1] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series54[2] + "", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series59[2]).substring(0, Float.toString(stockData.series59[2]).indexOf(".")), gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series04[2] != 0)? stockData.series04[2] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series09[2] != 0)? stockData.series09[2] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series54[3] + "", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series59[3]).substring(0, Float.toString(stockData.series59[3]).indexOf(".")), gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series04[3] != 0)? stockData.series04[3] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[3], gridX[0], gridY[7], this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series09[3] != 0)? stockData.series09[3] + "" : "-", gridX[0], gridY[7] + labelOffset / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else if (i == 5) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                }else {
                    applyLabelColor(priceType, i, labelPaint);
                    if (period == periodOptions[0]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series53[0] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series58[0]).substring(0, Float.toString(stockData.series58[0]).indexOf(".")), gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series03[0] != 0)? stockData.series03[0] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series08[0] != 0)? stockData.series08[0] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[1]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series53[1] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series58[1]).substring(0, Float.toString(stockData.series58[1]).indexOf(".")), gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series03[1] != 0)? stockData.series03[1] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series08[1] != 0)? stockData.series08[1] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else if (period == periodOptions[2]) {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series53[2] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series58[2]).substring(0, Float.toString(stockData.series58[2]).indexOf(".")), gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series03[2] != 0)? stockData.series03[2] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series08[2] != 0)? stockData.series08[2] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    } else {
                        if (priceType.equals(typeCodes[1])) {
                            if (stockData.enabled) {
                                canvas.drawText(stockData.series53[3] + "", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            } else {
                                canvas.drawText(Float.toString(stockData.series58[3]).substring(0, Float.toString(stockData.series58[3]).indexOf(".")), gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        } else if (priceType.equals(typeCodes[2])) {
                            if (stockData.enabled) {
                                if(highlightFirst){
                                    canvas.drawText((stockData.series03[3] != 0)? stockData.series03[3] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                                }else {
                                    canvas.drawText(priceLabels[4], gridX[0], (gridY[9] + gridY[8]) / 2 + labelOffset / 2, this.labelPaint);
                                }
                            } else {
                                canvas.drawText((stockData.series08[3] != 0)? stockData.series08[3] + "" : "-", gridX[0], (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.labelPaint);
                            }
                        }
                    }
                }
            } else {
                if(stockData == null || rightTopLabel == null){
                    canvas.drawText("-", gridX[0], (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.labelPaint);
                }else{
                    if(stockData.enabled) {
                        if(highlightFirst){
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ labelOffset / 2, this.labelPaint);
                        }else {
                            applyLabelColor(priceType, i, labelPaint);
                            canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ labelOffset / 2, this.labelPaint);
                        }
                    }else {
                        canvas.drawText(rightTopLabel, gridX[0], (gridY[9] + gridY[10]) / 2	+ labelOffset / 2, this.labelPaint);
                    }
                }
            }
        }
    }

    @Override
    public void drawRightLabels(Canvas canvas) {
        for(int i = 0; i < 7; i++) {
            resetRightLabelPaint();
            applyRightLabelColor(priceType, i, rightLabelPaint);
            if (i == 0) {
                if(rightColumnTopLabel == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, (gridY[0] + gridY[1]) / 2 + labelOffset / 2, this.rightLabelPaint);
                }else{
                    applyRightLabelColor(priceType, i, rightLabelPaint);
                    canvas.drawText(rightColumnTopLabel, gridX[0] + viewWidth - rightLabelMargin, (gridY[0] + gridY[1]) / 2 + labelOffset / 2, this.rightLabelPaint);
                }
            } else if (i == 1) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series26[0] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series31[0] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series26[1] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series31[1] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series26[2] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series31[2] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series26[3] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series31[3] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[1] + gridY[2]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    }
                }
            } else if (i == 2) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series27[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series32[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series27[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series32[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series27[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series32[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series27[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series32[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[3] + labelOffset / 2, this.rightLabelPaint);
                        }
                    }
                }
            } else if (i == 3) {
                if(stockData == null){
                    canvas.drawText("0", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series30[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series35[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series30[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series35[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series30[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series35[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series30[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series35[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[5] + labelOffset / 2, this.rightLabelPaint);
                        }
                    }
                }
            } else if (i == 4) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series29[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series34[0] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series29[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series34[1] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series29[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series34[2] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series29[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series34[3] + "", gridX[0] + viewWidth - rightLabelMargin, gridY[7] + labelOffset / 2, this.rightLabelPaint);
                        }
                    }
                }
            } else if (i == 5) {
                if(stockData == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                }else {
                    if (period == periodOptions[0]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series28[0] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series33[0] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[1]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series28[1] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series33[1] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else if (period == periodOptions[2]) {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series28[2] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series33[2] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    } else {
                        if (stockData.enabled) {
                            canvas.drawText(stockData.series28[3] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        } else {
                            canvas.drawText(stockData.series33[3] + "", gridX[0] + viewWidth - rightLabelMargin, (gridY[8] + gridY[9]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    }
                }
            } else {
                if(stockData == null || rightColumnBottomLabel == null){
                    canvas.drawText("-", gridX[0] + viewWidth - rightLabelMargin, (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.rightLabelPaint);
                }else{
                    if(stockData.enabled) {
                        if(highlightFirst){
                            canvas.drawText(rightColumnBottomLabel, gridX[0] + viewWidth - rightLabelMargin, (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }else if(priceType.equals(typeCodes[1])){
                            canvas.drawText(rightColumnBottomLabel, gridX[0] + viewWidth - rightLabelMargin, (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }else {
                            canvas.drawText("", gridX[0] + viewWidth - rightLabelMargin, (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.rightLabelPaint);
                        }
                    }else {
                        canvas.drawText(rightColumnBottomLabel, gridX[0] + viewWidth - rightLabelMargin, (gridY[9] + gridY[10]) / 2 + labelOffset / 2, this.rightLabelPaint);
                    }
                }
            }
        }
    }
}
