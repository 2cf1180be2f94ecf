package com.dalletro.zlataladjicahotel;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

}
