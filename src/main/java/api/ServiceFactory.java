package api;

import b9.f_2;

import kc.v_2;

import lc.h_2;

import mc.a_2;

import nc.k_2;

public final class ServiceFactory {
    public static ApiService createApi() {
        return new v_2.b_2()
                .c("https://notes-host.example/api/mobileapp/")
                .a(h_2.d())
                .b(k_2.f())
                .b(a_2.f(new f_2().c().b()))
                .e().b(ApiService.class);
    }
}
