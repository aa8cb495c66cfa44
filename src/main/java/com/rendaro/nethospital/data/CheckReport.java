package com.rendaro.nethospital.data;

/**
 * 化验结果报告
 */
public class CheckReport{
}
