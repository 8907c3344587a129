var ioc = {
    // the one service unbound to a model, for every @Inject BaseService baseService
    baseService: {
        type: "io.v.nutz.base.service.impl.BaseServiceImpl",
        args: [{refer: "dao"}]
    },
    // the same, under the name ActivityApplyController injects (SimpleService)
    simpleService: {
        type: "io.v.nutz.base.service.impl.BaseServiceImpl",
        args: [{refer: "dao"}]
    },
    // the upload adaptor (temporary files in /tmp) of @AdaptBy(type = UploadAdaptor.class, args = "ioc:fileUpload")
    fileUpload: {
        type: "org.nutz.mvc.upload.UploadAdaptor",
        singleton: false,
        args: ["/tmp/vi-union-upload"]
    }
};
